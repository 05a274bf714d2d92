/**
 * Values by entity type: 0 the player's car, 1 a recruited unit, 2 an AiCar. AiCar's maxHp is
 * baseHp[2] plus 20 for each level of its variant.
 */
public class Tables {

 public static final int[] baseHp = new int[] {
                        0, 0, 30};

 public static final int[] offsetY = new int[] {
                        0, 0, 0};
}
