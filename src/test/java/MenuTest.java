/*
 * Drives the game from launch through the logo, start and cover screens into the main menu and its
 * submenus, feeding key codes through the Game helper and checking the canvas's static screen,
 * menu, dialog and scroll fields after each press. Each test after the first starts from
 * Game.mainMenu, because the game and its static state persist across tests in one JVM.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {

 @Test
 public void startShowsLogoSplashAndFadingCoverThenAnyKeyOpensMenu() throws Exception {
  Game.start();
  assertEquals(SplashScreen.SCREEN_LOGO, GameCanvas.screen);
  // The logo wait is capped at 30 frames so a stuck splash fails the assertion below instead of
  // hanging.
  for (int i = 0; i < 30 && GameCanvas.screen == SplashScreen.SCREEN_LOGO; i++) {
   Game.frames(1);
  }
  assertEquals(SplashScreen.SCREEN_START, GameCanvas.screen);
  // The start screen is polled against a ten-second wall-clock limit with a 20 ms pause per frame,
  // not a fixed frame count.
  long end = System.currentTimeMillis() + 10000;
  while (GameCanvas.screen == SplashScreen.SCREEN_START && System.currentTimeMillis() < end) {
   Game.frames(1);
   Thread.sleep(20);
  }
  assertEquals(GameCanvas.SCREEN_COVER, GameCanvas.screen);
  // The top byte of the first cover pixel is its alpha.
  int alpha = Game.canvas.coverPixels[0] >>> 24;
  Game.frames(3);
  // Three frames lower alpha by 2 each, so an alpha of 200 must read 194, while the cover sprite
  // reaches frame 3.
  assertEquals(alpha - 6, Game.canvas.coverPixels[0] >>> 24);
  assertEquals(3, Game.canvas.coverSprite.frame);
  // Any key, here '9', leaves the cover, and the cover sprite is then released to null.
  Game.press('9');
  assertEquals(GameCanvas.SCREEN_MAIN_MENU, GameCanvas.screen);
  assertNull(Game.canvas.coverSprite);
 }

 @Test
 public void mainMenuWrapsAndOpensEachItem() throws Exception {
  Game.mainMenu();
  // The menu has six items, 0 to 5, so UP from 0 wraps to 5 and DOWN from 5 wraps back to 0.
  Game.press(Game.UP);
  assertEquals(5, GameCanvas.menuIndex);
  Game.press(Game.DOWN);
  assertEquals(0, GameCanvas.menuIndex);
  // Expected screen by item index; item 1 stays on the main menu and opens dialog 3 instead.
  int[] screens = {GameCanvas.SCREEN_CHARACTER_SELECT, GameCanvas.SCREEN_MAIN_MENU,
                   GameCanvas.SCREEN_SETTINGS, GameCanvas.SCREEN_HELP_MENU, GameCanvas.SCREEN_INFO,
                   SplashScreen.SCREEN_EXIT_PROMPT};
  for (int item = 0; item < screens.length; item++) {
   Game.mainMenu();
   for (int i = 0; i < item; i++) {
    // '8' is pressed as a down key, once per item index.
    Game.press('8');
   }
   // SOFT_LEFT and FIRE alternate so both are checked as select keys.
   Game.press(item % 2 == 0 ? Game.SOFT_LEFT : Game.FIRE);
   assertEquals("item " + item, screens[item], GameCanvas.screen);
   // A dialogId of -1 means no dialog is open, as Game.mainMenu sets through showDialog(-1).
   assertEquals("item " + item, item == 1 ? 3 : -1, Game.canvas.dialogId);
  }
  Game.press(Game.SOFT_RIGHT);
 }

 @Test
 public void settingsShowsTheSaveAndHashClearsIt() throws Exception {
  Game.mainMenu();
  // Non-default money, levels and one recruit are saved, so the clear below has something to
  // reset.
  BattleScene.money = 5;
  BattleScene.unlockedLevels = 4;
  GameCanvas.battle.recruitUnit(2);
  Game.canvas.saveGame();
  Game.press('8');
  Game.press('8');
  Game.press(Game.FIRE);
  assertEquals(GameCanvas.SCREEN_SETTINGS, GameCanvas.screen);
  assertTrue(GameCanvas.hasSaveData);
  // '#' wipes the save and resets money, levels, health and roster to their defaults, after which
  // loadGame finds nothing.
  Game.press('#');
  assertFalse(GameCanvas.hasSaveData);
  assertEquals(BattleScene.DEFAULT_MONEY, BattleScene.money);
  assertEquals(BattleScene.DEFAULT_UNLOCKED_LEVELS, BattleScene.unlockedLevels);
  assertEquals(BattleScene.DEFAULT_MAX_HEALTH, GameCanvas.car.health);
  assertEquals(0, GameCanvas.battle.units.size());
  assertFalse(Game.canvas.loadGame());
  Game.press(Game.SOFT_RIGHT);
  assertEquals(GameCanvas.SCREEN_MAIN_MENU, GameCanvas.screen);
  // Going back leaves menuIndex on 2, the settings item.
  assertEquals(2, GameCanvas.menuIndex);
 }

 @Test
 public void helpHasThreeTabsScrollsAndReturnsToItsOpener() throws Exception {
  Game.mainMenu();
  Game.press('8');
  Game.press('8');
  Game.press('8');
  Game.press(Game.FIRE);
  assertEquals(GameCanvas.SCREEN_HELP_MENU, GameCanvas.screen);
  // LEFT from tab 0 wraps to the last tab, 2.
  Game.press(Game.LEFT);
  assertEquals(2, Game.canvas.helpTab);
  Game.press(Game.DOWN);
  Game.press(Game.DOWN);
  assertEquals(2, GameCanvas.scrollOffset);
  Game.press(Game.UP);
  assertEquals(1, GameCanvas.scrollOffset);
  // RIGHT from tab 2 wraps to tab 0 and resets the scroll to the top.
  Game.press(Game.RIGHT);
  assertEquals(0, Game.canvas.helpTab);
  assertEquals(0, GameCanvas.scrollOffset);
  Game.press(Game.SOFT_RIGHT);
  assertEquals(GameCanvas.SCREEN_MAIN_MENU, GameCanvas.screen);
 }

 @Test
 public void aboutScrollsAndGoesBack() throws Exception {
  Game.mainMenu();
  // Two UPs from item 0 go 0 to 5 to 4, the about item.
  Game.press(Game.UP);
  Game.press(Game.UP);
  Game.press(Game.FIRE);
  assertEquals(GameCanvas.SCREEN_INFO, GameCanvas.screen);
  // A frame is painted before scrollMax is read, so the expected offset comes from the page as
  // drawn, 0 when the text fits.
  Game.frames(1);
  // The page scrolls only as far as its text does not fit.
  int expected = Math.min(1, GameCanvas.scrollMax);
  Game.press('8');
  assertEquals(expected, GameCanvas.scrollOffset);
  Game.press(Game.SOFT_RIGHT);
  assertEquals(GameCanvas.SCREEN_MAIN_MENU, GameCanvas.screen);
 }

 @Test
 public void characterSelectPicksTheCharacterAndOpensItsThreeScreens() throws Exception {
  Game.mainMenu();
  Game.press(Game.FIRE);
  assertEquals(GameCanvas.SCREEN_CHARACTER_SELECT, GameCanvas.screen);
  Game.press(Game.LEFT);
  // LEFT sets selectRight, and '6' clears it again.
  assertTrue(Car.selectRight);
  Game.press('6');
  assertFalse(Car.selectRight);
  int[] screens = {GameCanvas.SCREEN_LEVEL_SELECT, GameCanvas.SCREEN_RECRUIT_SHOP, GameCanvas.SCREEN_MEDICINE_SHOP};
  for (int item = 0; item < 3; item++) {
   Game.press(Game.SOFT_LEFT);
   assertEquals(screens[item], GameCanvas.screen);
   Game.press(Game.SOFT_RIGHT);
   assertEquals(GameCanvas.SCREEN_CHARACTER_SELECT, GameCanvas.screen);
   // Coming back keeps the item that was opened, so menuIndex equals item.
   assertEquals(item == 0 ? 0 : item, GameCanvas.menuIndex);
   GameCanvas.menuIndex = item;
   // DOWN advances to the next item for the following pass.
   Game.press(Game.DOWN);
  }
  Game.press(Game.SOFT_RIGHT);
  assertEquals(GameCanvas.SCREEN_MAIN_MENU, GameCanvas.screen);
 }
}
