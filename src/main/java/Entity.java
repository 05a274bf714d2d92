/**
 * A unit of the battle, placed by its feet at posX, posY in world coordinates. Its range, the area
 * it moves in, is the arena's, set when it is created.
 */
public class Entity {

 boolean high;

 int type;

 int variant;

 int spriteWidth;

 int spriteHeight;

 int labelHeight;

 int hitWidth;

 int hitHeight;

 int left;

 int top;

 int maxHp;

 int hp;

 int rangeLeft;

 int rangeRight;

 int rangeTop;

 int rangeBottom;

 int depth;

 int posX;

 int posY;

 int chargeTimer;

 int flashTimer;

 boolean charged;

 public Entity() {
  rangeLeft = GameContext.arenaLeft;
  rangeTop = GameContext.arenaTop;
  rangeRight = rangeLeft + GameContext.arenaWidth;
  rangeBottom = rangeTop + GameContext.ARENA_HEIGHT;
 }
}
