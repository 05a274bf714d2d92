/*
 * Checks the shops and level select reached from character select, plus saving across a new
 * GameCanvas. Each test seeds the static money, progress and roster fields, opens a screen with
 * openFromCharacterSelect, and checks deducted amounts and what loadGame restores, showing each
 * purchase is saved.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ShopTest {

 @Before
 public void start() throws Exception {
  Game.start();
 }

 /**
  * FIRE on item 0 opens character select, then item DOWN presses and FIRE open item 0 level
  * select, 1 recruit shop or 2 medicine shop.
  */
 static void openFromCharacterSelect(int item) throws Exception {
  Game.mainMenu();
  Game.press(Game.FIRE);
  for (int i = 0; i < item; i++) {
   Game.press(Game.DOWN);
  }
  Game.press(Game.FIRE);
 }

 @Test
 public void medicineShopSellsStrengthAndRevivesOnlyWhenMoneyCovers() throws Exception {
  BattleScene.money = 2600;
  BattleScene.maxHealth = 100;
  BattleScene.reviveCount = 0;
  GameCanvas.car.health = 40;
  openFromCharacterSelect(2);
  assertEquals(GameCanvas.SCREEN_MEDICINE_SHOP, GameCanvas.screen);
  // Strength costs 1000, 2600 to 1600, doubling maxHealth from 100 to 200 and refilling health
  // from 40 to the new maximum.
  Game.press(Game.FIRE);
  assertEquals(1600, BattleScene.money);
  assertEquals(200, BattleScene.maxHealth);
  assertEquals(200, GameCanvas.car.health);
  Game.press(Game.DOWN);
  // A revive costs 1500, taking 1600 down to 100.
  Game.press(Game.SOFT_LEFT);
  assertEquals(100, BattleScene.money);
  assertEquals(1, BattleScene.reviveCount);
  // With only 100 left the second revive is refused and nothing changes.
  Game.press(Game.SOFT_LEFT);
  assertEquals(100, BattleScene.money);
  assertEquals(1, BattleScene.reviveCount);
  BattleScene.money = 0;
  // Zeroing money first shows that loadGame restores the saved values.
  assertTrue(Game.canvas.loadGame());
  assertEquals(100, BattleScene.money);
  assertEquals(1, BattleScene.reviveCount);
  assertEquals(200, BattleScene.maxHealth);
 }

 @Test
 public void recruitShopBuysIntoFreeSlotsWhenMoneyCovers() throws Exception {
  BattleScene.money = 1400;
  BattleScene.maxUnits = 2;
  GameCanvas.battle.units.removeAllElements();
  openFromCharacterSelect(1);
  assertEquals(GameCanvas.SCREEN_RECRUIT_SHOP, GameCanvas.screen);
  // RIGHT then DOWN lands on index 4.
  Game.press(Game.RIGHT);
  Game.press(Game.DOWN);
  assertEquals(4, GameCanvas.menuIndex);
  // Kind 4 costs 1000, 1400 to 400; after moving back to index 0, kind 0 costs 300, 400 to 100.
  Game.press(Game.FIRE);
  assertEquals(400, BattleScene.money);
  Game.press(Game.UP);
  Game.press(Game.LEFT);
  Game.press(Game.FIRE);
  assertEquals(100, BattleScene.money);
  // 100 no longer covers kind 0, so money stays.
  Game.press(Game.FIRE);
  assertEquals(100, BattleScene.money);
  BattleScene.money = 5000;
  // Money now covers the price, but both slots allowed by maxUnits are full, so the purchase is
  // refused.
  Game.press(Game.FIRE);
  assertEquals(5000, BattleScene.money);
  assertEquals(2, GameCanvas.battle.units.size());
  // Units are stored in purchase order: kind 4, then kind 0.
  assertEquals(4, ((BattleUnit) GameCanvas.battle.units.elementAt(0)).kind);
  assertEquals(0, ((BattleUnit) GameCanvas.battle.units.elementAt(1)).kind);
  GameCanvas.battle.units.removeAllElements();
  assertTrue(Game.canvas.loadGame());
  assertEquals(5000, BattleScene.money);
  assertEquals(2, GameCanvas.battle.units.size());
 }

 @Test
 public void levelSelectMovesOverUnlockedLevelsAndEntersTheBattle() throws Exception {
  BattleScene.unlockedLevels = 3;
  openFromCharacterSelect(0);
  assertEquals(GameCanvas.SCREEN_LEVEL_SELECT, GameCanvas.screen);
  // The list opens on the highest unlocked level, index 2 of 3.
  assertEquals(2, GameCanvas.menuIndex);
  // DOWN from 2 wraps to 0, and two UPs go 0 to 2 to 1.
  Game.press(Game.DOWN);
  assertEquals(0, GameCanvas.menuIndex);
  Game.press(Game.UP);
  Game.press(Game.UP);
  assertEquals(1, GameCanvas.menuIndex);
  Game.press(Game.FIRE);
  assertEquals(GameCanvas.SCREEN_GAME, GameCanvas.screen);
  assertEquals(1, BattleScene.selectedStage);
 }

 @Test
 public void progressAndRosterSurviveARestart() throws Exception {
  BattleScene.money = 777;
  BattleScene.maxUnits = 4;
  BattleScene.unlockedLevels = 5;
  BattleScene.maxHealth = 300;
  BattleScene.reviveCount = 2;
  GameCanvas.car.health = 250;
  GameCanvas.battle.units.removeAllElements();
  GameCanvas.battle.addUnit(3, 60);
  Game.canvas.saveGame();
  // exiting is held true while the new canvas is built, as in Game.start, and the constructor's
  // reload supplies the values checked below.
  GameCanvas.exiting = true;
  new GameCanvas();
  GameCanvas.exiting = false;
  assertTrue(GameCanvas.hasSaveData);
  assertEquals(777, BattleScene.money);
  assertEquals(4, BattleScene.maxUnits);
  assertEquals(5, BattleScene.unlockedLevels);
  assertEquals(300, BattleScene.maxHealth);
  assertEquals(2, BattleScene.reviveCount);
  assertEquals(250, GameCanvas.car.health);
  BattleUnit unit = (BattleUnit) GameCanvas.battle.units.elementAt(0);
  assertEquals(3, unit.kind);
  assertEquals(60, unit.hp);
 }
}
