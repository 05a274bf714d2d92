/*
 * Draws the start-up sequence and the exit screens, and each paint method moves its own step,
 * frame counter or timer forward once per call. paintSplash walks a timed sequence through one
 * timestamp slot, where startTimer records the time and hasElapsed tests it, then switches to the
 * cover screen and drops its images. paintLogo counts calls before switching to SCREEN_START.
 * paintExit and paintExitOptions read OK and Back to go to the main menu or quit, and the options
 * screen draws an image that paintExit loaded.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class SplashScreen {

 public static final byte SCREEN_START = 50;

 public static final byte SCREEN_LOGO = 51;

 public static final byte SCREEN_EXIT_PROMPT = 52;

 public static final byte SCREEN_EXIT_OPTIONS = 53;

 Image[] splashImages = new Image[5];

 private Image exitImage;

 private Image exitImageBack;

 private Image logoImage;

 private int splashStep = 0;

 public static Player musicPlayer;

 /**
  * Holds one start time, addressed through timerSlot 0.
  */
 private long[] startTimes = new long[1];

 static byte logoFrame = 0;

 public static boolean soundOn = true;

 private static SplashScreen instance = null;

  public void paintSplash(Graphics g) {
  // Any image still missing is loaded on every call.
  for(int i = 0; i < splashImages.length; i++) {
   if (splashImages[i] == null) {
    splashImages[i] = GameCanvas.loadImage(new StringBuffer().append("/splashImage").append(i).
                                           append(".png").toString());
   }
  }
  g.setColor(16777215);
  g.fillRect(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
  // Step 0 shows a blank screen, step 1 the background for 1000 ms, steps 2 to 7 cycle overlays 1,
  // 2, 3 twice at 80 ms each, and step 8 holds overlay 4 for 2000 ms before step 9 switches
  // screens.
  switch (splashStep) {
  case 0:
   if (hasElapsed(3000, timerSlot)) {
    startTimer(timerSlot);
    splashStep++;
   }
   break;
  case 1:
   g.drawImage(splashImages[0], 0, 0, 0);
   if (hasElapsed(1000, timerSlot)) {
    startTimer(timerSlot);
    splashStep++;
   }
   break;
  case 2:
   g.drawImage(splashImages[0], 0, 0, 0);
   // Anchor 3 is HCENTER | VCENTER, so the overlay is centred on that point.
   g.drawImage(splashImages[1], 119, 154, 3);
   if (hasElapsed(80, timerSlot)) {
    startTimer(timerSlot);
    splashStep++;
   }
   break;
  case 3:
   g.drawImage(splashImages[0], 0, 0, 0);
   g.drawImage(splashImages[2], 119, 154, 3);
   if (hasElapsed(80, timerSlot)) {
    startTimer(timerSlot);
    splashStep++;
   }
   break;
  case 4:
   g.drawImage(splashImages[0], 0, 0, 0);
   g.drawImage(splashImages[3], 119, 154, 3);
   if (hasElapsed(80, timerSlot)) {
    startTimer(timerSlot);
    splashStep++;
   }
   break;
  case 5:
   g.drawImage(splashImages[0], 0, 0, 0);
   g.drawImage(splashImages[1], 119, 154, 3);
   if (hasElapsed(80, timerSlot)) {
    startTimer(timerSlot);
    splashStep++;
   }
   break;
  case 6:
   g.drawImage(splashImages[0], 0, 0, 0);
   g.drawImage(splashImages[2], 119, 154, 3);
   if (hasElapsed(80, timerSlot)) {
    startTimer(timerSlot);
    splashStep++;
   }
   break;
  case 7:
   g.drawImage(splashImages[0], 0, 0, 0);
   g.drawImage(splashImages[3], 119, 154, 3);
   if (hasElapsed(80, timerSlot)) {
    startTimer(timerSlot);
    splashStep++;
   }
   break;
  case 8:
   g.drawImage(splashImages[0], 0, 0, 0);
   g.drawImage(splashImages[4], 119, 154, 3);
   g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
   if (hasElapsed(2000, timerSlot)) {
    startTimer(timerSlot);
    splashStep++;
   }
   break;
  case 9:
   g.drawImage(splashImages[0], 0, 0, 0);
   g.drawImage(splashImages[4], 119, 154, 3);
   g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
   GameCanvas.instance.setScreen(GameCanvas.SCREEN_COVER);
   splashImages = null;
   logoImage = null;
   musicPlayer = null;
  }
 }

 byte timerSlot = 0;

 /**
  * True once start + delay has passed, and the slot is then zeroed: from start 5000 with delay 80
  * it is false until 5080.
  */
 public final boolean hasElapsed(int delay, byte timer) {
  if (startTimes[timer] + delay > System.currentTimeMillis())
   return false;
  startTimes[timer] = 0;
  return true;
 }

 private final void startTimer(byte timer) {
  startTimes[timer] = System.currentTimeMillis();
 }

 public void paintLogo(Graphics g) {
  if (logoImage == null)
   logoImage = GameCanvas.loadImage("/mainlogo.png");
  // Switches after the 21st call, and the reset above 100 keeps the byte below its 127 limit.
  logoFrame++;
  g.drawImage(logoImage, 0, -2, 20);
  g.setColor(0);
  g.fillRect(0, 250, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
  if (logoFrame > 20)
   GameCanvas.instance.setScreen(SCREEN_START);
  if (logoFrame > 100) {
   logoFrame = 0;
  }
 }

 public static SplashScreen getInstance() {
  if (instance == null)
   instance = new SplashScreen();
  return instance;
 }

 public void paintExit(Graphics g) {
  if (exitImage == null) {
   exitImage = GameCanvas.loadImage("/exit1.png");
   exitImageBack = GameCanvas.loadImage("/exit2.png");
  }
  g.drawImage(exitImage, 0, 0, 20);
  // Back keeps exitImageBack, which paintExitOptions then draws, so paintExit must run before it.
  if (GameCanvas.isOkPressed()) {
   exitImageBack = null;
   exitImage = null;
   GameCanvas.instance.setScreen(GameCanvas.SCREEN_MAIN_MENU);
  } else if (GameCanvas.isBackPressed())
   GameCanvas.instance.setScreen(SCREEN_EXIT_OPTIONS);
 }

 public void paintExitOptions(Graphics g) {
  g.drawImage(exitImageBack, 0, 0, 20);
  // Both keys quit, and OK first sends a platform request; its ConnectionNotFoundException is
  // ignored so the exit still happens.
  if (GameCanvas.isOkPressed()) {
   openWebsite();
   GameCanvas.exitGame();
  } else if (GameCanvas.isBackPressed())
   GameCanvas.exitGame();
 }

 void openWebsite() {
  try {
   ((MIDlet)AppHolder.app).platformRequest("http://wap.portal.example/?from=game");
  } catch (ConnectionNotFoundException cnfe) {
  }
 }
}
