import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator in-process, once a JVM, stops the canvas's own
 * frame loop and drives the canvas frame by frame with the device's key codes.
 */
class Game {

 static final int SOFT_LEFT = -6;

 static final int SOFT_RIGHT = -7;

 static final int UP = -1;

 static final int DOWN = -2;

 static final int LEFT = -3;

 static final int RIGHT = -4;

 static final int FIRE = -5;

 static GameCanvas canvas;

 static Image screen;

 static Graphics g;

 static void start() throws Exception {
  if (canvas != null) {
   return;
  }
  Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "AppHolder"});
  GameCanvas.exiting = true;
  Thread.sleep(300);
  GameCanvas.exiting = false;
  canvas = GameCanvas.instance;
  screen = Image.createImage(GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
  g = screen.getGraphics();
  SplashScreen.soundOn = false;
 }

 static void frames(int n) {
  for (int i = 0; i < n; i++) {
   canvas.paint(g);
  }
 }

 static void press(int key) {
  canvas.keyPressed(key);
  canvas.paint(g);
  canvas.keyReleased(key);
 }

 static void press(char key) {
  press((int) key);
 }

 /** The main menu with its first item selected, as the cover leaves it. */
 static void mainMenu() throws Exception {
  start();
  canvas.showDialog(-1);
  canvas.setScreen(GameCanvas.SCREEN_COVER);
  GameCanvas.menuIndex = 0;
  press(FIRE);
 }

 static int pixel(int x, int y) {
  int[] rgb = new int[1];
  screen.getRGB(rgb, 0, 1, x, y, 1, 1);
  return rgb[0] & 0xFFFFFF;
 }
}
