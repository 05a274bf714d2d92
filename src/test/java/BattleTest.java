/*
 * Tests the battle through the player's keys. Each test resets the roster, money and health,
 * enters a level from level select as a player would, then checks what keys and ticks do to the
 * car, the AiCars, the HUD, money, unlocked levels and the pause menu. The helpers place a lone
 * idle AiCar in front of the car and measure the hp it loses to a key sequence, so attack types
 * can be compared by their damage.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class BattleTest {

 static BattleScene battle;

 static Car car;

 @Before
 public void start() throws Exception {
  Game.start();
  battle = GameCanvas.battle;
  car = GameCanvas.car;
  // Each recruited unit adds one to the car's damage, so the roster is emptied and money, health
  // and revives get known values that the asserts compare against.
  battle.units.removeAllElements();
  BattleScene.money = 1000;
  BattleScene.maxHealth = 100;
  BattleScene.reviveCount = 0;
  car.health = 100;
 }

 /** Enters a level from level select, as the player does. */
 static void enterLevel(int stage) throws Exception {
  // All six levels are unlocked so that any stage can be picked.
  BattleScene.unlockedLevels = 6;
  Game.mainMenu();
  Game.press(Game.FIRE);
  Game.press(Game.FIRE);
  for (int i = 0; i <= stage; i++) {
   Game.press(Game.DOWN);
  }
  Game.press(Game.FIRE);
  assertEquals(GameCanvas.SCREEN_GAME, GameCanvas.screen);
 }

 /** A single idle AiCar dx pixels in front of the car, on its row; idle ones do not start. */
 static AiCar target(int dx) {
  battle.enemies.removeAllElements();
  // With playerTurn off, idle AiCars may not start, so the target stays where it is put.
  GameContext.playerTurn = false;
  AiCar unit = new AiCar(car.posX + dx, car.posY, false);
  Game.frames(1);
  return unit;
 }

 /** Presses the keys, each followed by its attack, and returns the hp a target 40 ahead lost to the last. */
 static int hpLostTo(String keys) {
  // One AiCar is kept out of reach, so advanceBattle does not end the level for lack of enemies
  // and the earlier keys build the chain without hitting anything.
  target(200);
  for (int i = 0; i < keys.length() - 1; i++) {
   Game.press(keys.charAt(i));
   Game.frames(4);
  }
  // The measured target is placed only after the earlier keys, 40 pixels ahead on whichever side
  // the car faces, so only the last attack counts.
  AiCar unit = target(car.isFacingRight() ? 40 : -40);
  Game.press(keys.charAt(keys.length() - 1));
  Game.frames(4);
  return unit.maxHp - unit.hp;
 }

 @Test
 public void enemiesAppearAndComeAtTheCar() throws Exception {
  enterLevel(1);
  assertEquals(3, battle.enemies.size());
  assertTrue(GameContext.playerTurn);
  for (int i = 0; i < 1000 && car.health == 100; i++) {
   Game.frames(1);
  }
  assertTrue(car.health < 100);
 }

 @Test
 public void attacksChainsFinishersAndThrowsHitByTheirType() throws Exception {
  enterLevel(0);
  // A finisher's index is 2 plus the chain before it: '7' alone is 2 and '557' is 4. After five
  // chain attacks it is capped at 6, and the one recruited unit adds one.
  assertEquals(2, hpLostTo("5"));
  assertEquals(3, hpLostTo("7"));
  assertEquals(5, hpLostTo("557"));
  battle.addUnit(0, 100);
  assertEquals(8 + 1, hpLostTo("555557"));
  battle.units.removeAllElements();
  Game.press(Game.LEFT);
  assertFalse(car.isFacingRight());
  AiCar unit = target(-40);
  // A second AiCar out of reach shows that only the grabbed one takes the throw.
  AiCar far = new AiCar(car.posX + 150, car.posY, false);
  Game.press('5');
  Game.frames(1);
  assertEquals(2, unit.maxHp - unit.hp);
  assertEquals(AiCar.ACT_STUNNED, unit.action);
  // The first hit stunned the target, so 5 now grabs it and starts a throw (attackStage 2) instead
  // of a chain attack.
  Game.press('5');
  assertEquals(2, car.attackStage);
  Game.frames(3);
  assertEquals(0, car.attackStage);
  assertEquals(2 + 3, unit.maxHp - unit.hp);
  assertEquals(AiCar.STATE_GUARD, unit.state);
  assertEquals(far.maxHp, far.hp);
 }

 @Test
 public void aChainEndsWhenTheCarWaits() throws Exception {
  enterLevel(0);
  target(200);
  Game.press('5');
  // Waiting past CHAIN_TICKS makes tick reset the chain, so the finisher is the bare index 2 again
  // and costs 3.
  Game.frames(Car.CHAIN_TICKS + 1);
  assertEquals(3, hpLostTo("7"));
 }

 @Test
 public void driveByHurtsTheCarAndTheHudShowsIt() throws Exception {
  enterLevel(0);
  AiCar unit = target(120);
  unit.setDirection(AiCar.DIR_RIGHT);
  unit.setAction(AiCar.ACT_RETREAT);
  for (int i = 0; i < 20 && car.health == 100; i++) {
   Game.frames(1);
  }
  // The drive-by is a heavy hit of 20. Health 80 of 100 fills 80 of the bar's 100 pixels from x 4,
  // so x 79 shows the health colour and x 89 the empty grey.
  assertEquals(80, car.health);
  assertTrue(car.hurtStage > 0);
  assertFalse(car.canAct());
  assertEquals(0xDD2222, Game.pixel(4 + 75, 6));
  assertEquals(0x444444, Game.pixel(4 + 85, 6));
 }

 @Test
 public void carWalksJumpsAndStaysInTheArena() throws Exception {
  enterLevel(0);
  target(200);
  int x = car.posX;
  Game.press('3');
  Game.frames(Car.JUMP_TICKS);
  // A jump to the right moves JUMP_SPEED on each of JUMP_TICKS ticks: 8 × 6 = 48 pixels.
  assertEquals(x + Car.JUMP_TICKS * Car.JUMP_SPEED, car.posX);
  Game.canvas.keyPressed(Game.LEFT);
  Game.frames(100);
  Game.canvas.keyReleased(Game.LEFT);
  // 100 frames at SPEED_X is far more than the distance back to the left edge, so move's clamp
  // holds the car at arenaLeft.
  assertEquals(GameContext.arenaLeft, car.posX);
  Game.press('2');
  // The car starts on the middle row, 60 + 150 / 2 = 135, and one press of 2 takes it up by
  // SPEED_Y to 132.
  assertEquals(GameContext.arenaTop + GameContext.ARENA_HEIGHT / 2 - Car.SPEED_Y, car.posY);
 }

 @Test
 public void winningPaysUnlocksTheNextLevelAndSaves() throws Exception {
  // Saving with one level unlocked lets the later loadGame show what endLevel saved. enterLevel
  // unlocks all six, so the count is set back to 1 afterwards.
  BattleScene.unlockedLevels = 1;
  Game.canvas.saveGame();
  enterLevel(0);
  BattleScene.unlockedLevels = 1;
  for (int i = 0; i < battle.enemies.size(); i++) {
   ((AiCar) battle.enemies.elementAt(i)).takeDamage(4, 100);
  }
  // playerTurn off keeps the AiCars from acting while the loop waits up to 300 frames for
  // STATE_OVER.
  GameContext.playerTurn = false;
  for (int i = 0; i < 300 && battle.battleState != BattleScene.STATE_OVER; i++) {
   Game.frames(1);
  }
  assertTrue(battle.won);
  // Stage 0 pays REWARD × 1 and unlocks up to selectedStage + 2 = 2.
  assertEquals(1000 + BattleScene.REWARD, BattleScene.money);
  assertEquals(2, BattleScene.unlockedLevels);
  BattleScene.unlockedLevels = 1;
  Game.canvas.loadGame();
  assertEquals(2, BattleScene.unlockedLevels);
  Game.press('0');
  assertEquals(GameCanvas.SCREEN_LEVEL_SELECT, GameCanvas.screen);
  assertEquals(1, GameCanvas.menuIndex);
  Game.press(Game.FIRE);
  assertEquals(1, BattleScene.selectedStage);
  assertEquals(3, battle.enemies.size());
 }

 @Test
 public void theLastLevelUnlocksNothingMore() throws Exception {
  enterLevel(5);
  // enterLevel already set six unlocked, and endLevel never raises the count past LEVEL_COUNT,
  // even though stage 5 would ask for 7.
  battle.endLevel(true);
  assertEquals(BattleScene.LEVEL_COUNT, BattleScene.unlockedLevels);
 }

 @Test
 public void lostHealthSpendsAReviveElseLosesTheLevel() throws Exception {
  enterLevel(0);
  GameContext.playerTurn = false;
  BattleScene.reviveCount = 1;
  car.health = 10;
  // The light hit of 10 empties the health, and the next tick spends the revive to refill it to
  // maxHealth. Without a revive, the heavy hit then loses the level and pays nothing.
  car.setAction((byte) 98);
  Game.frames(1);
  assertEquals(0, BattleScene.reviveCount);
  assertEquals(100, car.health);
  assertEquals(BattleScene.STATE_FIGHT, battle.battleState);
  car.health = 10;
  car.setAction((byte) 20);
  Game.frames(1);
  assertEquals(BattleScene.STATE_OVER, battle.battleState);
  assertFalse(battle.won);
  assertEquals(1000, BattleScene.money);
  Game.press(Game.FIRE);
  assertEquals(GameCanvas.SCREEN_LEVEL_SELECT, GameCanvas.screen);
  Game.press(Game.FIRE);
  // Starting a new level refills the car, because start restores maxHealth when health is 0 or
  // less.
  assertEquals(100, car.health);
 }

 @Test
 public void pauseContinuesOpensHelpAndAbandons() throws Exception {
  Game.canvas.saveGame();
  enterLevel(0);
  // A copy of the list lets the test check that continuing from the pause menu keeps the same
  // AiCars.
  Vector enemies = (Vector) battle.enemies.clone();
  // Money is changed without saving; the last assert expects the saved 1000 to be back after
  // abandoning.
  BattleScene.money = 5;
  AppHolder.app.pauseApp();
  assertEquals(GameCanvas.SCREEN_GAME_MENU, GameCanvas.screen);
  Game.press(Game.FIRE);
  assertEquals(GameCanvas.SCREEN_GAME, GameCanvas.screen);
  assertEquals(enemies, battle.enemies);
  Game.press(Game.SOFT_LEFT);
  assertEquals(GameCanvas.SCREEN_GAME_MENU, GameCanvas.screen);
  Game.press(Game.DOWN);
  Game.press(Game.FIRE);
  assertEquals(GameCanvas.SCREEN_HELP_MENU, GameCanvas.screen);
  Game.press(Game.SOFT_RIGHT);
  assertEquals(GameCanvas.SCREEN_GAME_MENU, GameCanvas.screen);
  Game.press(Game.DOWN);
  Game.press(Game.FIRE);
  // The third item opens a dialog. SOFT_RIGHT closes it and returns to the pause menu, and FIRE
  // then SOFT_LEFT confirm leaving the battle.
  assertEquals(2, Game.canvas.dialogId);
  Game.press(Game.SOFT_RIGHT);
  assertEquals(-1, Game.canvas.dialogId);
  assertEquals(GameCanvas.SCREEN_GAME_MENU, GameCanvas.screen);
  Game.press(Game.FIRE);
  Game.press(Game.SOFT_LEFT);
  assertEquals(GameCanvas.SCREEN_MAIN_MENU, GameCanvas.screen);
  assertEquals(0, battle.enemies.size());
  assertEquals(0, battle.battleState);
  assertEquals(1000, BattleScene.money);
 }
}
