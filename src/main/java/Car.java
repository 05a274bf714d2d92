import javax.microedition.lcdui.Graphics;

/**
 * The player's fighter. handleInput reads the keys of a frame and tick moves the car one tick:
 * arrows or 2/4/6/8 walk, 1 and 3 jump left and right, 5 or fire attacks (a chain of up to 5),
 * 7 is the finisher, whose attack index is 2 plus the attacks of the chain before it (at most 6),
 * and 5 while touching a stunned AiCar throws it. AiCar's hits come through setAction.
 */
public class Car extends BattleUnit {

 /** The character picked on screen 10; the battle draws the car with its images. */
 static boolean selectRight;

 static SpriteSet heroSet;

 public static final int ANIM_STAND = 0;

 public static final int ANIM_WALK = 1;

 public static final int ANIM_JUMP = 2;

 public static final int ANIM_HURT = 3;

 public static final int ANIM_KNOCKED = 4;

 public static final int ANIM_ATTACK = 5;

 /** Finishers 2 to 6 play animations 6 to 10. */
 public static final int ANIM_FINISH = 6;

 public static final int ANIM_THROW = 11;

 public static final int SPEED_X = 4;

 public static final int SPEED_Y = 3;

 public static final int JUMP_TICKS = 8;

 public static final int JUMP_SPEED = 6;

 /** A chain ends when no attack starts within this many ticks of the last one. */
 public static final int CHAIN_TICKS = 12;

 int health;

 /** 0 none, 1 attacking, 2 throwing a grabbed AiCar. */
 int attackStage;

 /** Ticks left of a hurt reaction. */
 int hurtStage;

 int attackIndex;

 int chain;

 int chainTimer;

 int jumpStep;

 int jumpDir;

 int stepX;

 int stepY;

 public Car() {
  super(0, 0);
 }

 /** Sets the car at the arena's left for a new battle. */
 public void start() {
  if (heroSet == null) {
   heroSet = SpriteSet.load("/hero.ct");
  }
  sprite = new AnimatedSprite(heroSet, SpriteSet.loadImages(heroSet, selectRight ? "/hero1.pkg" : "/hero0.pkg"));
  posX = rangeLeft + 40;
  posY = (rangeTop + rangeBottom) / 2;
  if (health <= 0) {
   health = BattleScene.maxHealth;
  }
  reset();
  tick();
 }

 public void reset() {
  attackStage = 0;
  hurtStage = 0;
  chain = 0;
  jumpStep = 0;
  stepX = 0;
  stepY = 0;
  sprite.setFlipped(false);
  sprite.setFrame(ANIM_STAND);
 }

 public boolean canAct() {
  return hurtStage == 0 && health > 0;
 }

 /** The current attack, 1 to 6, while its box is out; else -1. */
 public int pickAttackIndex() {
  if (attackStage == 1 && sprite.getAttackFrames(attackIndex) > 0) {
   return attackIndex;
  }
  return -1;
 }

 /** Each recruited unit adds one to the damage of the car's hits. */
 public int getDamageBonus() {
  return GameCanvas.battle.units.size();
 }

 public void cancelAction() {
  attackStage = 0;
  jumpStep = 0;
  sprite.setFrame(ANIM_STAND);
 }

 /** An AiCar's hit: 98 is a light one, 20 a heavy one; both cost health. */
 public void setAction(byte action) {
  boolean heavy = action == 20;
  hurtStage = heavy ? 12 : 6;
  health -= heavy ? 20 : 10;
  if (health < 0) {
   health = 0;
  }
  chain = 0;
  sprite.setFrame(heavy ? ANIM_KNOCKED : ANIM_HURT);
 }

 public void handleInput() {
  stepX = (GameCanvas.isRightHeld() || GameCanvas.isKey6Pressed() ? 1 : 0)
          - (GameCanvas.isLeftHeld() || GameCanvas.isKey4Pressed() ? 1 : 0);
  stepY = (GameCanvas.isDownHeld() || GameCanvas.isKey8Pressed() ? 1 : 0)
          - (GameCanvas.isUpHeld() || GameCanvas.isKey2Pressed() ? 1 : 0);
  if (!canAct() || attackStage != 0) {
   return;
  }
  if (GameCanvas.isFireNav()) {
   if (GameCanvas.battle.grabStunned()) {
    attackStage = 2;
    sprite.setFrame(ANIM_THROW);
   } else if (chain < 5) {
    chain++;
    attack(1);
   }
  } else if (GameCanvas.isKey7Pressed()) {
   attack(chain > 4 ? 6 : 2 + chain);
   chain = 0;
  } else if (jumpStep == 0 && (GameCanvas.isKey1Pressed() || GameCanvas.isKey3Pressed())) {
   jumpDir = GameCanvas.isKey1Pressed() ? -1 : 1;
   jumpStep = JUMP_TICKS;
   sprite.setFlipped(jumpDir < 0);
   sprite.setFrame(ANIM_JUMP);
  }
 }

 void attack(int index) {
  attackIndex = index;
  attackStage = 1;
  chainTimer = 0;
  sprite.setFrame(index == 1 ? ANIM_ATTACK : ANIM_FINISH + index - 2);
 }

 public void tick() {
  if (++chainTimer > CHAIN_TICKS) {
   chain = 0;
  }
  if (hurtStage > 0) {
   if (--hurtStage == 0) {
    sprite.setFrame(ANIM_STAND);
   }
  } else if (attackStage != 0 && sprite.isFinished()) {
   attackStage = 0;
   sprite.setFrame(ANIM_STAND);
  } else if (jumpStep > 0) {
   move(jumpDir * JUMP_SPEED, 0);
   if (--jumpStep == 0 && attackStage == 0) {
    sprite.setFrame(ANIM_STAND);
   }
  } else if (attackStage == 0 && (stepX != 0 || stepY != 0)) {
   move(stepX * SPEED_X, stepY * SPEED_Y);
   if (stepX != 0) {
    sprite.setFlipped(stepX < 0);
   }
   if (sprite.anim != ANIM_WALK) {
    sprite.setFrame(ANIM_WALK);
   }
  } else if (sprite.anim == ANIM_WALK) {
   sprite.setFrame(ANIM_STAND);
  }
  sprite.setX(posX);
  sprite.setY(posY);
  depth = GameCanvas.gameContext.getDepth(this);
 }

 void move(int dx, int dy) {
  posX = Math.min(Math.max(posX + dx, rangeLeft), rangeRight);
  posY = Math.min(Math.max(posY + dy, rangeTop), rangeBottom);
 }

 /** Paints the car on its layer, lifted along the arc of a jump, and shows its next frame. */
 public void paint(Graphics g) {
  if (GameContext.currentLayer != depth) {
   return;
  }
  sprite.paint(g, GameContext.arenaLeft, GameContext.arenaTop - jumpStep * (JUMP_TICKS - jumpStep));
  sprite.update(GameCanvas.needsReset);
 }
}
