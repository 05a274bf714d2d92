/*
 * Checks the more-games item: SOFT_RIGHT closes its dialog, while confirming sends exactly one
 * site request seen by ExitTest's listener, sets exiting and makes another MIDlet current.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MoreGamesTest {

 @Test
 public void moreGamesDialogBackClosesAndOkAsksForTheSiteAndExits() throws Exception {
  Game.mainMenu();
  ExitTest.listen();
  Game.press(Game.DOWN);
  Game.press(Game.SOFT_LEFT);
  assertEquals(3, Game.canvas.dialogId);
  Game.press(Game.SOFT_RIGHT);
  assertEquals(-1, Game.canvas.dialogId);
  assertEquals(GameCanvas.SCREEN_MAIN_MENU, GameCanvas.screen);
  Game.press(Game.FIRE);
  Game.press(Game.SOFT_LEFT);
  ExitTest.awaitUrlRequest();
  Thread.sleep(200);
  assertEquals(1, ExitTest.messages.size());
  assertTrue(GameCanvas.exiting);
  assertNotSame(AppHolder.app, MIDletBridge.getCurrentMIDlet());
 }
}
