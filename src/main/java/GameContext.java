/**
 * The battle's shared state. The arena is a fixed area in world coordinates whose top-left is also
 * the view origin: a point of the world is drawn at its coordinates plus (arenaLeft, arenaTop), so
 * the arena's feet rows 60..210 show at screen rows 120..270. Painting goes by layers, the rows of
 * the arena from back to front.
 */
public class GameContext {

 public static final int ARENA_HEIGHT = 150;

 public static final int LAYER_HEIGHT = 10;

 public static final int LAYERS = ARENA_HEIGHT / LAYER_HEIGHT + 1;

 public static final int arenaLeft = 0;

 public static final int arenaTop = 60;

 public static final int arenaWidth = 240;

 public static int currentLayer;

 /** Set while a battle runs: idle AiCars may start. */
 public static boolean playerTurn;

 Car car;

 BattleScene battle;

 public int getDepth(Entity e) {
  int layer = (e.posY - e.rangeTop) / LAYER_HEIGHT;
  return layer < 0 ? 0 : layer >= LAYERS ? LAYERS - 1 : layer;
 }
}
