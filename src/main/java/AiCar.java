/*
 * A computer-controlled fighter that reacts to the player's car (world.car, held as both rival and
 * opponent). Each tick, tick runs the hit checks and the per-action movement, counts down the
 * damage flash and moves the unit through the airborne states. paintSelf draws the unit and, when
 * an animation finishes, picks the next state or action. setAction and setState call each other,
 * and counter, stepIndex and waiting are shared between them and reset when the states that use
 * them begin. A hit runs the chain GUARD, KICK, THROW, CHARGE, RECOVER, then FINISH at zero hp or
 * BLOCK and back to PATROL.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Computer-driven unit with two state machines: state picks the animation, and action, set through
 * setAction, picks the per-tick behaviour run by runStateLogic.
 */
public class AiCar extends Entity {

 /**
  * Level is 6 for high units, else variant (0..4), adding 20 hp per level: variant 2 gives baseHp
  * + 40, a high unit baseHp + 120.
  */
 public int getMaxHp() {
  return Tables.baseHp[type] + (high ? 6 : variant) * 20;
 }

 /**
  * Same level rule as getMaxHp, 3 pixels per level: variant 4 gives offsetY + 12.
  */
 public int getDrawY() {
  return Tables.offsetY[type] + (high ? 6 : variant) * 3;
 }

 public static final byte STATE_STAND = 0;

 public static final byte STATE_WALK = 1;

 public static final byte STATE_JUMP = 2;

 public static final byte STATE_TURN = 3;

 public static final byte STATE_HIT = 4;

 public static final byte STATE_FALL = 5;

 public static final byte STATE_DIE = 6;

 public static final byte STATE_DASH = 7;

 public static final byte STATE_STRIKE = 8;

 public static final byte STATE_GUARD = 9;

 public static final byte STATE_KICK = 10;

 public static final byte STATE_THROW = 11;

 public static final byte STATE_CHARGE = 12;

 public static final byte STATE_RECOVER = 13;

 public static final byte STATE_BLOCK = 14;

 public static final byte STATE_FINISH = 15;

 public static final int NEAR_RANGE = 7;

 public static final int SIGHT_RANGE = 7;

 public static final int FAR_RANGE = 14;

 public static final int CHASE_RANGE = 7;

 public static final byte DIR_RIGHT = 0;

 public static final byte DIR_LEFT = 1;

 public static final int MAX_CHARGE = 15;

 public static final int TURN_SPEED = 5;

 static final int CHARGE_TIME = 15;

 /**
  * Counts skipped ticks while waiting; updateBehavior clears waiting once this reaches 2.
  */
 int waitFrames;

 boolean waiting;

 /**
  * Index into STEP_DELTAS, climbing 0..2 in KICK and falling 2..0 in THROW.
  */
 int stepIndex;

 byte direction;

 byte state;

 /**
  * Shared tick counter for RECOVER, APPROACH and MOVE_HOME; each resets it on entry.
  */
 int counter;

 /**
  * Off-range spot left of rangeLeft by half a sprite width; awayPos is past rangeRight by one and
  * a half widths.
  */
 int[] homePos = new int[2];

 int[] awayPos = new int[2];

 /**
  * Indexed by attackIndex - 1, so checkRivalHit needs attackIndex between 1 and 6, as NEXT_STATES
  * does.
  */
 public static final byte[] SOUND_IDS = new byte[] {
                        8, 9, 20, 98, 99, 100};

 public static final byte[] NEXT_STATES = new byte[] {
                        STATE_DASH, STATE_STRIKE, STATE_STRIKE, STATE_GUARD, STATE_GUARD,
                        STATE_GUARD};

 public static final byte[] ATTACK_TYPES = new byte[] {
                        1, 3};

 /**
  * Vertical step sizes: KICK rises 9+6+3 = 18 pixels and THROW falls 3+6+9 = 18, ending at the
  * starting height.
  */
 public static final int[] STEP_DELTAS = new int[] {
                        9, 6, 3};

 public static final int MOVE_SPEED = 5;

 /**
  * Opponent height captured once on entering ACT_DODGE; followOpponent steers towards it.
  */
 int targetY;

 BattleUnit opponent;

 AnimatedSprite sprite;

 /**
  * Loaded by the first constructor and shared by every later instance.
  */
 static SpriteSet cargirlSet;

 static Image[] cargirlImages;

 Car rival;

 GameContext context;

 BattleScene world;

 int lastDrawY;

 public static final byte ACT_IDLE = 0;

 public static final byte ACT_MOVE_HOME = 1;

 public static final byte ACT_CHASE = 2;

 public static final byte ACT_APPROACH = 3;

 public static final byte ACT_PATROL = 4;

 public static final byte ACT_LEAVE = 5;

 public static final byte ACT_DODGE = 6;

 public static final byte ACT_RETREAT = 7;

 public static final byte ACT_STUNNED = 8;

 public AiCar(int x, int y, boolean high) {
  this.high = high;
  world = GameCanvas.battle;
  context = GameCanvas.gameContext;
  rival = world.car;
  opponent = world.car;
  spriteWidth = 70;
  labelHeight = GameCanvas.fontHeight();
  hitWidth = spriteWidth;
  hitHeight = 54;
  left = x - hitWidth / 2;
  top = y - hitHeight;
  spriteHeight = 64;
  type = 2;
  // Variant starts at the difficulty, goes up on a 30% roll, otherwise down on a second 30% roll,
  // then is clamped to 0..4: difficulty 0 rolled down gives -1, clamped to 0.
  variant = BattleScene.difficulty;
  if (GameCanvas.rollPercent(30)) {
   variant++;
  } else if (GameCanvas.rollPercent(30)) {
   variant--;
  }
  variant = variant < 0 ? 0 : variant;
  variant = variant > 4 ? 4 : variant;
  // maxHp is taken before variant is forced to 4 for high units; getMaxHp already uses level 6 for
  // them.
  maxHp = getMaxHp();
  lastDrawY = getDrawY();
  hp = maxHp;
  if (high) {
   variant = 4;
  }
  if (cargirlSet == null) {
   cargirlSet = SpriteSet.load("/cargirl_high.ct");
  }
  if (cargirlImages == null) {
   cargirlImages = SpriteSet.loadImages(cargirlSet, "/cargirl_high.pkg");
  }
  sprite = new AnimatedSprite(cargirlSet, cargirlImages);
  setPosition(x, y);
  depth = context.getDepth(this);
  // Computed after setPosition, from the range edges, which moveToHome later jumps to.
  homePos[0] = rangeLeft - spriteWidth / 2;
  homePos[1] = posY;
  awayPos[0] = rangeRight + spriteWidth + spriteWidth / 2;
  awayPos[1] = posY;
  world.registerUnit(this);
  charged = false;
 }

 public void syncFacing() {
  updateFacing();
 }

 public void moveToHome() {
  if (isCloserToHome()) {
   setPosition(homePos[0], homePos[1]);
  } else {
   setPosition(awayPos[0], awayPos[1]);
  }
 }

 /**
  * Flipped whenever the opponent is left of or level with this unit; direction is not changed.
  */
 public void updateFacing() {
  if (opponent.posX > posX) {
   sprite.setFlipped(false);
  } else {
   sprite.setFlipped(true);
  }
 }

 /**
  * Does nothing when s is the current state, so entry side effects run once per change; the state
  * number doubles as the sprite frame.
  */
 public void setState(byte s) {
  if (state != s) {
   state = s;
   sprite.setFrame(state);
   switch (state) {
   case STATE_GUARD:
    // Takes the direction opposite to the way the opponent faces.
    if (opponent.isFacingRight()) {
     setDirection(DIR_LEFT);
    } else {
     setDirection(DIR_RIGHT);
    }
    setAction(ACT_STUNNED);
    break;
   case STATE_STRIKE:
   case STATE_DASH:
    // ACT_STUNNED has no behaviour in runStateLogic; paintSelf resumes prevAction when this
    // animation ends.
    setAction(ACT_STUNNED);
    break;
   case STATE_RECOVER:
    counter = 0;
    break;
   case STATE_THROW:
    // THROW walks STEP_DELTAS backwards from its last index, KICK forwards from 0.
    stepIndex = STEP_DELTAS.length - 1;
    break;
   case STATE_KICK:
    stepIndex = 0;
    break;
   case STATE_FINISH:
    chargeTimer = 0;
    // Overrides the frame set from the state number above.
    sprite.setFrame(13);
    break;
   }
  }
 }

 public void setDirection(byte d) {
  if (direction != d) {
   direction = d;
   // Flipped when facing DIR_RIGHT.
   sprite.setFlipped(direction == DIR_RIGHT);
  }
 }

 public void takeDamage(int hitType, int bonus) {
  // A unit already at zero hp takes no damage and does not flash.
  if (hp == 0) {
   return;
  }
  // tick counts this down and calls world.finishAction when it reaches zero.
  flashTimer = 20;
  world.flashUnit(this);
  // Damage by hit type plus the bonus: 7 is a flat 20, 6 is 8+bonus, 5 is 10+bonus, 4 is 5+bonus,
  // 3 and 2 are 3+bonus, 1 is 2+bonus; other types only flash. Example: type 5 with bonus 2 takes 12.
  switch (hitType) {
  case 7:
   hp -= 20;
   break;
  case 6:
   hp -= 8 + bonus;
   break;
  case 5:
   hp -= 10 + bonus;
   break;
  case 3:
   hp -= 3 + bonus;
   break;
  case 4:
   hp -= 5 + bonus;
   break;
  case 2:
   hp -= 3 + bonus;
   break;
  case 1:
   hp -= 2 + bonus;
   break;
  }
  if (hp <= 0) {
   hp = 0;
   // Only hit types below 5 start the GUARD chain at zero hp; heavier types leave the state
   // unchanged.
   if (hitType < 5) {
    setState(STATE_GUARD);
   }
  }
 }

 public boolean isFlipped() {
  return sprite.flipped;
 }

 public void moveBy(int x, int y) {
  posX += x;
  posY += y;
  left = posX - hitWidth / 2;
  top = posY - hitHeight;
 }

 public void setPosition(int x, int y) {
  posX = x;
  posY = y;
 }

 public void paintSelf(Graphics g) {
  // Drawn only on its own depth layer.
  if (GameContext.currentLayer != depth) {
   return;
  }
  // Blinks while charging in FINISH: frames are skipped when chargeTimer is 4, 8, 12 and so on.
  if (chargeTimer > 0 && chargeTimer % 4 == 0) {
   return;
  }
  sprite.setX(posX);
  sprite.setY(posY);
  sprite.paint(g, GameContext.arenaLeft, GameContext.arenaTop);
  // State changes wait for the current animation to end, and run before sprite.update advances it.
  switch (state) {
  case STATE_JUMP:
   if (sprite.isFinished()) {
    setState(STATE_STAND);
   }
   break;
  case STATE_DASH:
  case STATE_STRIKE:
   if (sprite.isFinished()) {
    if (prevAction == ACT_RETREAT) {
     // A hit taken during ACT_RETREAT resumes as ACT_APPROACH rather than retreating again.
     setAction(ACT_APPROACH);
    } else {
     setAction(prevAction);
    }
   }
   break;
  case STATE_GUARD:
   if (sprite.isFinished()) {
    setState(STATE_KICK);
   }
   break;
  case STATE_HIT:
   if (sprite.isFinished()) {
    setAction(ACT_LEAVE);
   }
   break;
  case STATE_TURN:
   if (sprite.isFinished()) {
    if (isFlipped()) {
     setDirection(DIR_LEFT);
    } else {
     setDirection(DIR_RIGHT);
    }
    // Even odds of moving on to HIT or leaving straight away.
    if (GameCanvas.rollPercent(50)) {
     setState(STATE_HIT);
    } else {
     setAction(ACT_LEAVE);
    }
   }
   break;
  case STATE_DIE:
   if (sprite.isFinished()) {
    setState(STATE_FALL);
   }
   break;
  case STATE_BLOCK:
   if (sprite.isFinished()) {
    setAction(ACT_PATROL);
   }
   break;
  case STATE_CHARGE:
   if (sprite.isFinished()) {
    setState(STATE_RECOVER);
   }
   break;
  }
  sprite.update(GameCanvas.needsReset);
 }

 /**
  * charged becomes true on the 15th FINISH tick, since setState(STATE_FINISH) zeroes chargeTimer.
  */
 public void advanceCharge() {
  chargeTimer++;
  if (chargeTimer >= CHARGE_TIME) {
   charged = true;
  }
 }

 /**
  * Moves MOVE_SPEED sideways and up by the current delta each tick; after 3 ticks stepIndex
  * reaches 3 and THROW starts back at index 2.
  */
 public void retreatStep() {
  switch (direction) {
  case DIR_LEFT:
   moveDelta(-MOVE_SPEED, -STEP_DELTAS[stepIndex]);
   break;
  case DIR_RIGHT:
   moveDelta(MOVE_SPEED, -STEP_DELTAS[stepIndex]);
   break;
  }
  stepIndex++;
  if (stepIndex >= STEP_DELTAS.length) {
   setState(STATE_THROW);
  }
 }

 /**
  * The falling half: down 3, 6, 9 over 3 ticks, then CHARGE once stepIndex goes below zero.
  */
 public void advanceStep() {
  switch (direction) {
  case DIR_LEFT:
   moveDelta(-MOVE_SPEED, STEP_DELTAS[stepIndex]);
   break;
  case DIR_RIGHT:
   moveDelta(MOVE_SPEED, STEP_DELTAS[stepIndex]);
   break;
  }
  stepIndex--;
  if (stepIndex < 0) {
   setState(STATE_CHARGE);
  }
 }

 /**
  * Slides 5 pixels a tick for 5 ticks after RECOVER resets counter, then finishes at zero hp or
  * blocks.
  */
 public void holdAction() {
  switch (direction) {
  case DIR_LEFT:
   moveDelta(-MOVE_SPEED, 0);
   break;
  case DIR_RIGHT:
   moveDelta(MOVE_SPEED, 0);
   break;
  }
  counter++;
  if (counter >= 5) {
   if (hp == 0) {
    setState(STATE_FINISH);
   } else {
    setState(STATE_BLOCK);
   }
  }
 }

 /**
  * Unlike moveBy, this leaves left and top where they were.
  */
 public void moveDelta(int x, int y) {
  posY += y;
  posX += x;
 }

 /**
  * A tie counts as closer to rangeRight.
  */
 public boolean isCloserToHome() {
  return GameCanvas.absValue(posX - rangeLeft) < GameCanvas.absValue(posX - rangeRight);
 }

 byte action;

 byte prevAction;

 // Switches the behaviour and starts the animation state that belongs to it.
 public void setAction(byte s) {
  if (action != s) {
   // paintSelf uses prevAction to resume after a hit.
   prevAction = action;
   action = s;
   switch (action) {
   case ACT_RETREAT:
    setState(STATE_FALL);
    break;
   case ACT_PATROL:
    setState(STATE_TURN);
    break;
   case ACT_CHASE:
    // Nearer the left edge gives DIR_LEFT, which chaseTarget turns into movement to the right.
    if (isCloserToHome()) {
     setDirection(DIR_LEFT);
    } else {
     setDirection(DIR_RIGHT);
    }
    setState(STATE_WALK);
    break;
   case ACT_APPROACH:
    counter = 0;
    setState(STATE_JUMP);
    break;
   case ACT_IDLE:
    setState(STATE_STAND);
    break;
   case ACT_MOVE_HOME:
    counter = 0;
    // Jumps to homePos or awayPos, whichever edge is nearer.
    moveToHome();
    setState(STATE_STAND);
    break;
   case ACT_DODGE:
    targetY = opponent.posY;
    setState(STATE_FALL);
    break;
   case ACT_LEAVE:
    setState(STATE_WALK);
    break;
   }
  }
 }

 public void updateBehavior() {
  // setWaiting leaves three ticks skipped: waitFrames goes 0 to 1, 1 to 2, then at 2 waiting
  // clears and the fourth tick runs normally.
  if (waiting) {
   if (waitFrames == 2) {
    clearWait();
   }
   waitFrames++;
   return;
  }
  decide();
  runStateLogic();
 }

 public void clearWait() {
  waiting = false;
 }

 public boolean isAttacking() {
  // Only FALL and HIT count as attacking, which lets decideAttack strike.
  if (state == STATE_FALL || state == STATE_HIT) {
   return true;
  } else {
   return false;
  }
 }

 /**
  * Returns the first of ATTACK_TYPES whose attack box has frames in the current animation, or -1
  * if none does.
  */
 public int findAvailableAttack() {
  for (int i = 0; i < ATTACK_TYPES.length; i++) {
   if (sprite.getAttackFrames(ATTACK_TYPES[i]) > 0) {
    return ATTACK_TYPES[i];
   }
  }
  return -1;
 }

 public void setWaiting() {
  waitFrames = 0;
  waiting = true;
 }

 public void decide() {
  checkRivalHit();
  decideAttack();
 }

 public void checkRivalHit() {
  // A grab at rival attack stage 2 is handled even while waiting: the unit turns to face the rival
  // and takes a type 3 hit, 3 plus the bonus.
  if (rival.attackStage == 2 && world.grabbed == this) {
   sprite.setFlipped(posX > rival.posX);
   setWaiting();
   rival.cancelAction();
   setState(STATE_GUARD);
   takeDamage(3, rival.getDamageBonus());
   return;
  }
  if (waiting) {
   return;
  }
  if (GameCanvas.absValue(posY - rival.posY) > SIGHT_RANGE) {
   return;
  }
  if (!rival.canAct()) {
   return;
  }
  attackIndex = rival.pickAttackIndex();
  if (attackIndex == -1) {
   return;
  }
  // Fills the shared hitBox with the rival's box for this attack, then tests it against this
  // sprite's frame 0.
  rival.sprite.getHitBox(attackIndex, 0, hitBox);
  if (sprite.matchAttack(0, hitBox[0], hitBox[1], hitBox[2], hitBox[3])) {
   setWaiting();
   rival.cancelAction();
   // Example: attackIndex 2 enters STRIKE, takes 3 + bonus and plays SOUND_IDS[1].
   setState(NEXT_STATES[attackIndex - 1]);
   takeDamage(attackIndex, rival.getDamageBonus());
   world.playSound(SOUND_IDS[attackIndex - 1], sprite.getAttackX(), sprite.getAttackY());
  }
 }

 public void decideAttack() {
  if (waiting) {
   return;
  }
  if (!isAttacking()) {
   return;
  }
  // Holds off while the rival is mid-attack or hurt.
  if (opponent == rival && (rival.attackStage > 0 || rival.hurtStage > 0)) {
   return;
  }
  if (opponent.sprite.getAttackFrames(0) == 0) {
   return;
  }
  if (GameCanvas.absValue(posY - opponent.posY) > SIGHT_RANGE) {
   return;
  }
  attackType = findAvailableAttack();
  if (attackType == -1) {
   return;
  }
  // Tests the opponent's frame 0 box against this unit's chosen attack box.
  opponent.sprite.getHitBox(0, 0, hitBox);
  if (sprite.matchAttack(attackType, hitBox[0], hitBox[1], hitBox[2], hitBox[3])) {
   setWaiting();
   opponent.cancelAction();
   opponent.sprite.setFlipped(posX < opponent.posX);
   // Type 1 sets the opponent's action to 98, anything else to 20, with the matching sound id.
   opponent.setAction(attackType == 1 ? (byte) 98 : (byte) 20);
   world.playSound(attackType == 1 ? 98 : 20, sprite.getAttackX(), sprite.getAttackY());
  }
 }

 public void tick() {
  // Behaviour runs before the flash countdown and the per-state movement below.
  updateBehavior();
  if (flashTimer > 0) {
   flashTimer--;
   if (flashTimer == 0) {
    world.finishAction(this);
   }
  }
  switch (state) {
  case STATE_FINISH:
   advanceCharge();
   break;
  case STATE_RECOVER:
   holdAction();
   break;
  case STATE_THROW:
   advanceStep();
   break;
  case STATE_KICK:
   retreatStep();
   break;
  }
 }

 int attackIndex;

 int attackType;

 /**
  * Scratch box reused by every getHitBox call.
  */
 int[] hitBox = new int[4];

 public void runStateLogic() {
  // ACT_STUNNED has no case and ACT_PATROL does nothing; both wait for paintSelf to change the
  // action.
  switch (action) {
  case ACT_DODGE:
   followOpponent();
   break;
  case ACT_RETREAT:
   patrol();
   break;
  case ACT_APPROACH:
   judgeApproach();
   break;
  case ACT_PATROL:
   doNothing();
   break;
  case ACT_CHASE:
   chaseTarget();
   break;
  case ACT_IDLE:
   checkStartAction();
   break;
  case ACT_LEAVE:
   circleAround();
   break;
  case ACT_MOVE_HOME:
   waitForRelease();
   break;
  }
 }

 public void checkStartAction() {
  // Starts only on the player's turn and from STAND, by switching to ACT_PATROL.
  if (!GameContext.playerTurn) {
   return;
  }
  if (state != STATE_STAND) {
   return;
  }
  setAction(ACT_PATROL);
 }

 public void chaseTarget() {
  // Here DIR_RIGHT moves 14 pixels towards smaller x and DIR_LEFT towards larger x, the reverse of
  // the step and hold movers.
  switch (direction) {
  case DIR_RIGHT:
   moveBy(-14, 0);
   break;
  case DIR_LEFT:
   moveBy(14, 0);
   break;
  }
  // Stops once the unit's point lies inside the arena, whose height is taken from the range.
  if (GameCanvas.rectInside(posX, posY, 1, 1,
                            GameContext.arenaLeft,
                            GameContext.arenaTop,
                            GameContext.arenaWidth,
                            rangeBottom - rangeTop)) {
   setAction(ACT_APPROACH);
  }
 }

 public void waitForRelease() {
  counter++;
  // Waits 15 ticks after the MOVE_HOME reset before chasing back in.
  if (counter >= 15) {
   setAction(ACT_CHASE);
  }
 }

 /**
  * After 15 ticks, more vertical than horizontal gap means PATROL; otherwise a vertical gap of 7
  * or less means RETREAT, else DODGE. Example: distX 30, distY 20 gives DODGE.
  */
 public void judgeApproach() {
  counter++;
  if (counter >= 15) {
   distX = GameCanvas.absValue(posX - opponent.posX);
   distY = GameCanvas.absValue(posY - opponent.posY);
   if (distX < distY) {
    setAction(ACT_PATROL);
   } else if (distY <= 7) {
    setAction(ACT_RETREAT);
   } else {
    setAction(ACT_DODGE);
   }
  }
 }

 int distX;

 int distY;

 public void circleAround() {
  switch (direction) {
  case DIR_RIGHT:
   moveBy(-14, 0);
   break;
  case DIR_LEFT:
   moveBy(14, 0);
   break;
  }
  // Keeps moving until its hit box no longer overlaps the range rectangle, then jumps to an edge.
  if (!GameCanvas.rectsOverlap(left, top, hitWidth,
                               hitHeight,
                               rangeLeft,
                               rangeTop,
                               rangeRight -
                               rangeLeft, rangeBottom - rangeTop)) {
   setAction(ACT_MOVE_HOME);
  }
 }

 public void doNothing() {
 }

 /**
  * Moves 7 on both axes towards targetY: from y 100 to target 120 it reaches 107, then 114, now 6
  * away, so it switches to RETREAT.
  */
 public void followOpponent() {
  switch (direction) {
  case DIR_RIGHT:
   moveBy(-7, posY < targetY ? 7 : -7);
   break;
  case DIR_LEFT:
   moveBy(7, posY < targetY ? 7 : -7);
   break;
  }
  distY = GameCanvas.absValue(posY - targetY);
  if (distY <= 7) {
   setAction(ACT_RETREAT);
  }
 }

 /**
  * Runs for ACT_RETREAT, whose FALL state lets decideAttack strike while the unit crosses out of
  * range.
  */
 public void patrol() {
  switch (direction) {
  case DIR_RIGHT:
   moveBy(-14, 0);
   break;
  case DIR_LEFT:
   moveBy(14, 0);
   break;
  }
  if (!GameCanvas.rectsOverlap(left, top, hitWidth,
                               hitHeight,
                               rangeLeft,
                               rangeTop,
                               rangeRight -
                               rangeLeft, rangeBottom - rangeTop)) {
   setAction(ACT_MOVE_HOME);
  }
 }
}
