/*
 * Tests the main menu's exit path. It collects the emulator's messages so that a request to open a
 * link can be seen, then walks the exit prompt and exit options and checks that exiting is set and
 * the MIDlet is no longer current.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** An exit ends the MIDlet for the rest of its JVM, so the exits are tested in classes of their own. */
public class ExitTest {

 static final Vector messages = new Vector();

 static void listen() {
  Message.addListener(new MessageListener() {
   public void showMessage(int level, String title, String text, Throwable throwable) {
    messages.addElement(text);
   }
  });
 }

 static void awaitUrlRequest() throws Exception {
  // Polls for up to 100 × 20 ms = 2 seconds for a message to arrive.
  for (int i = 0; i < 100 && messages.isEmpty(); i++) {
   Thread.sleep(20);
  }
  assertTrue(messages.toString(), messages.toString().indexOf("http://") >= 0);
 }

 @Test
 public void exitScreenOkReturnsBackAsksForTheSiteAndExits() throws Exception {
  Game.mainMenu();
  listen();
  Game.press(Game.UP);
  Game.press(Game.FIRE);
  assertEquals(SplashScreen.SCREEN_EXIT_PROMPT, GameCanvas.screen);
  // SOFT_LEFT on the prompt goes back to the main menu, while FIRE and then SOFT_RIGHT go on to
  // the exit options.
  Game.press(Game.SOFT_LEFT);
  assertEquals(GameCanvas.SCREEN_MAIN_MENU, GameCanvas.screen);
  Game.press(Game.FIRE);
  Game.press(Game.SOFT_RIGHT);
  assertEquals(SplashScreen.SCREEN_EXIT_OPTIONS, GameCanvas.screen);
  assertFalse(GameCanvas.exiting);
  Game.press(Game.SOFT_LEFT);
  awaitUrlRequest();
  assertTrue(GameCanvas.exiting);
  assertNotSame(AppHolder.app, MIDletBridge.getCurrentMIDlet());
  messages.removeAllElements();
  GameCanvas.exiting = false;
  Game.canvas.setScreen(SplashScreen.SCREEN_EXIT_OPTIONS);
  // SOFT_RIGHT on the options also exits, but without any link request.
  Game.press(Game.SOFT_RIGHT);
  assertTrue(GameCanvas.exiting);
  assertTrue(messages.isEmpty());
 }
}
