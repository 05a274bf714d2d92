/**
 * A unit on the player's side: the player's Car, or a recruited unit, which the roster keeps by
 * kind and hp and which does not fight itself.
 */
public class BattleUnit extends Entity {

 int kind;

 AnimatedSprite sprite;

 public BattleUnit(int kind, int hp) {
  this.kind = kind;
  this.hp = hp;
 }

 public boolean isFacingRight() {
  return !sprite.flipped;
 }

 /** A recruited unit has no action; Car overrides this. */
 public void cancelAction() {
 }

 /** A recruited unit takes no hits; Car overrides this. */
 public void setAction(byte action) {
 }
}
