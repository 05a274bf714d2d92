import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The battle of screen 8, and the progress the menus buy with and save: money, the roster of
 * recruited units, unlocked levels, max health and revives. A level is won when every AiCar has
 * finished dying, and lost when the car's health is gone and no revive is left; either way the
 * progress is saved and a key then leaves for level select.
 */
public class BattleScene {

 public static final int DEFAULT_MONEY = 1000;

 public static final int DEFAULT_MAX_UNITS = 3;

 public static final int DEFAULT_UNLOCKED_LEVELS = 1;

 public static final int DEFAULT_MAX_HEALTH = 100;

 public static final int DEFAULT_REVIVE_COUNT = 1;

 public static final int LEVEL_COUNT = 6;

 public static final int UNIT_HP = 100;

 /** A won level pays this times its number. */
 public static final int REWARD = 300;

 public static final byte STATE_FIGHT = 1;

 public static final byte STATE_OVER = 5;

 public static int money;

 public static int maxUnits;

 public static int unlockedLevels;

 public static int maxHealth;

 public static int reviveCount;

 public static int selectedStage;

 public static int selectedIndex;

 /** AiCar's base variant, from the stage. */
 public static int difficulty;

 /** Screen 10's portraits: each image holds two 33x41 cells. */
 public static Image leftCharacterImage;

 public static Image rightCharacterImage;

 GameCanvas canvas;

 Car car;

 /** Recruited units (BattleUnit). */
 Vector units = new Vector();

 /** The AiCars of the running battle. */
 Vector enemies = new Vector();

 byte battleState;

 boolean won;

 /** The AiCar of the last grab, the only one that takes the throw. */
 AiCar grabbed;

 /** The AiCar hit last, whose hp the HUD shows until 20 ticks after that hit. */
 AiCar lastHit;

 int[] box = new int[4];

 public BattleScene(GameCanvas canvas, GameContext context) {
  this.canvas = canvas;
  leftCharacterImage = GameCanvas.loadImage("/head0.png");
  rightCharacterImage = GameCanvas.loadImage("/head1.png");
 }

 /** Draws unclipped: the menus call these helpers with the clip of their last cell still set. */
 static void drawText(Graphics g, int x, int y, String s, int color, int anchor) {
  GameCanvas.resetClip(g);
  g.setColor(color);
  g.drawString(s, x, y, anchor);
 }

 public static void drawLabel(Graphics g, int x, int y, String s) {
  drawText(g, x, y, s, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
 }

 public static void drawNumber(Graphics g, int x, int y, String s) {
  drawText(g, x, y, s, 0xFFFF00, Graphics.TOP | Graphics.LEFT);
 }

 public static void drawMoney(Graphics g, int x, int y, String s) {
  drawText(g, x, y, s, 0xFFCC00, Graphics.TOP | Graphics.HCENTER);
 }

 /** Green when the money covers the price, red when it does not. */
 public static void drawPrice(Graphics g, int x, int y, String s, boolean affordable) {
  drawText(g, x, y, s, affordable ? 0x00FF00 : 0xFF0000, Graphics.BOTTOM | Graphics.RIGHT);
 }

 /** An owned unit is a filled square with its kind's number; the preview only an outline. */
 public static void drawUnitSlot(Graphics g, int x, int y, int kind, boolean owned) {
  g.setColor(owned ? 0x3366CC : 0x999999);
  if (owned) {
   g.fillRect(x, y, 13, 13);
  } else {
   g.drawRect(x, y, 12, 12);
  }
  drawText(g, x + 7, y, String.valueOf(kind + 1), 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
 }

 public void recruitUnit(int kind) {
  addUnit(kind, UNIT_HP);
 }

 public void addUnit(int kind, int hp) {
  units.addElement(new BattleUnit(kind, hp));
 }

 /** Sets up the selected level: the car at the arena's left and the stage's AiCars. */
 public void startLevel() {
  resetBattle();
  difficulty = selectedStage > 4 ? 4 : selectedStage;
  car.start();
  int count = 2 + selectedStage;
  for (int i = 0; i < count; i++) {
   // Each AiCar registers itself; from the third stage on, the last one is high.
   new AiCar(140 + i % 3 * 30, GameContext.arenaTop + 20 + i * 41 % (GameContext.ARENA_HEIGHT - 40),
             selectedStage > 1 && i == count - 1);
  }
  battleState = STATE_FIGHT;
  GameContext.playerTurn = true;
 }

 public void registerUnit(AiCar unit) {
  enemies.addElement(unit);
 }

 public void flashUnit(AiCar unit) {
  lastHit = unit;
 }

 public void finishAction(AiCar unit) {
  if (lastHit == unit) {
   lastHit = null;
  }
 }

 /**
  * True when a stunned AiCar that is still alive touches the car. That one becomes grabbed and takes
  * the throw on its next tick that is not a wait.
  */
 boolean grabStunned() {
  car.sprite.getHitBox(0, 0, box);
  for (int i = 0; i < enemies.size(); i++) {
   AiCar unit = (AiCar) enemies.elementAt(i);
   if (unit.action == AiCar.ACT_STUNNED && unit.hp > 0
       && unit.sprite.matchAttack(0, box[0], box[1], box[2], box[3])) {
    grabbed = unit;
    return true;
   }
  }
  return false;
 }

 /** The frame's input: the car's keys, or any key to leave a finished level for level select. */
 public void updateBattle() {
  if (battleState == STATE_OVER) {
   if (GameCanvas.hasKeyPressed()) {
    canvas.setScreen(GameCanvas.SCREEN_LEVEL_SELECT);
   }
   return;
  }
  car.handleInput();
 }

 /** One tick: the car, every AiCar, then the outcome. */
 public void advanceBattle() {
  if (battleState != STATE_FIGHT) {
   return;
  }
  car.tick();
  for (int i = enemies.size() - 1; i >= 0; i--) {
   AiCar unit = (AiCar) enemies.elementAt(i);
   unit.tick();
   if (unit.charged) {
    enemies.removeElement(unit);
   }
  }
  if (car.health <= 0) {
   if (reviveCount > 0) {
    reviveCount--;
    car.health = maxHealth;
   } else {
    endLevel(false);
   }
  } else if (enemies.size() == 0) {
   endLevel(true);
  }
 }

 void endLevel(boolean victory) {
  won = victory;
  if (won) {
   money += REWARD * (selectedStage + 1);
   if (unlockedLevels < LEVEL_COUNT && unlockedLevels < selectedStage + 2) {
    unlockedLevels = selectedStage + 2;
   }
  }
  battleState = STATE_OVER;
  GameContext.playerTurn = false;
  canvas.saveGame();
 }

 public void resetBattle() {
  enemies.removeAllElements();
  lastHit = null;
  battleState = 0;
  GameContext.playerTurn = false;
 }

 /** The arena's floor, the units by layers from back to front, then the HUD. */
 public void drawBattle(Graphics g) {
  g.setColor(0x8A8070);
  g.fillRect(0, 2 * GameContext.arenaTop - 20, GameCanvas.SCREEN_WIDTH, GameContext.ARENA_HEIGHT + 40);
  for (int layer = 0; layer < GameContext.LAYERS; layer++) {
   GameContext.currentLayer = layer;
   car.paint(g);
   for (int i = 0; i < enemies.size(); i++) {
    ((AiCar) enemies.elementAt(i)).paintSelf(g);
   }
  }
  drawBattleHud(g);
 }

 /** Health against maxHealth, revives, money, the hp of the AiCar hit last, and the result. */
 public void drawBattleHud(Graphics g) {
  GameCanvas.resetClip(g);
  g.setColor(0);
  g.fillRect(0, 0, GameCanvas.SCREEN_WIDTH, 40);
  drawBar(g, 4, 4, 100, car.health, maxHealth, 0xDD2222);
  drawLabel(g, 108, 0, new StringBuffer().append(car.health).append('/').append(maxHealth).toString());
  drawLabel(g, 4, 20, new StringBuffer().append("复活 ").append(reviveCount).toString());
  drawMoney(g, 120, 20, String.valueOf(money));
  if (lastHit != null) {
   drawBar(g, 176, 24, 60, lastHit.hp, lastHit.maxHp, 0xFFAA00);
  }
  if (battleState == STATE_OVER) {
   g.setColor(0);
   g.fillRect(40, 130, 160, 50);
   drawMoney(g, 120, 134, won ? new StringBuffer().append("胜利 +").append(REWARD * (selectedStage + 1)).toString() : "失败");
   drawLabel(g, 60, 156, GameCanvas.skipHint);
  }
 }

 static void drawBar(Graphics g, int x, int y, int width, int value, int max, int color) {
  g.setColor(0x444444);
  g.fillRect(x, y, width, 8);
  g.setColor(color);
  g.fillRect(x, y, value * width / max, 8);
 }

 /** A hit's tone, while sound is on. */
 public void playSound(int id, int x, int y) {
  if (!SplashScreen.soundOn) {
   return;
  }
  try {
   Manager.playTone(60 + id % 24, 80, 80);
  } catch (MediaException ex) {
   ex.printStackTrace();
  }
 }
}
