import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Plays the animations of a SpriteSet at a point of the world and tests its boxes there. Each
 * update shows the next frame of the current animation, and the last frame is followed by the
 * first again.
 */
public class AnimatedSprite {

 SpriteSet set;

 Image[] images;

 boolean flipped;

 int anim;

 int frame;

 int x;

 int y;

 int attackX;

 int attackY;

 int[] box = new int[4];

 public AnimatedSprite(SpriteSet set, Image[] images) {
  this.set = set;
  this.images = images;
 }

 public AnimatedSprite(String ct, String pkg) {
  this(SpriteSet.load(ct), null);
  images = SpriteSet.loadImages(set, pkg);
 }

 public void setFlipped(boolean f) {
  flipped = f;
 }

 /** Starts animation a from its first frame. */
 public void setFrame(int a) {
  anim = a;
  frame = 0;
 }

 public void setX(int v) {
  x = v;
 }

 public void setY(int v) {
  y = v;
 }

 /** Draws the current frame at the sprite's point, offset by the view origin. */
 public void paint(Graphics g, int viewX, int viewY) {
  drawFrame(g, x + viewX, y + viewY);
 }

 /** Draws the current frame of animation a at a screen point, starting a if it is not playing. */
 public void draw(Graphics g, int px, int py, int a, boolean f) {
  if (a != anim) {
   setFrame(a);
  }
  flipped = f;
  drawFrame(g, px, py);
 }

 void drawFrame(Graphics g, int px, int py) {
  int[] f = set.anims[anim][frame];
  g.drawRegion(images[f[0]], f[1], f[2], f[3], f[4],
               flipped ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
               flipped ? px - f[5] - f[3] : px + f[5], py + f[6],
               Graphics.TOP | Graphics.LEFT);
 }

 /** Shows the next frame, or the first one when restart is set. */
 public void update(boolean restart) {
  frame = restart || isFinished() ? 0 : frame + 1;
 }

 public boolean isFinished() {
  return frame == set.anims[anim].length - 1;
 }

 /** The number of boxes of that type in the current frame. */
 public int getAttackFrames(int type) {
  int[] f = set.anims[anim][frame];
  int count = 0;
  for (int i = 7; i < f.length; i += 5) {
   if (f[i] == type) {
    count++;
   }
  }
  return count;
 }

 /** Puts box n of that type in the current frame into out as x, y, width and height in the world. */
 public void getHitBox(int type, int n, int[] out) {
  int[] f = set.anims[anim][frame];
  for (int i = 7; i < f.length; i += 5) {
   if (f[i] == type && n-- == 0) {
    out[0] = flipped ? x - f[i + 1] - f[i + 3] : x + f[i + 1];
    out[1] = y + f[i + 2];
    out[2] = f[i + 3];
    out[3] = f[i + 4];
    return;
   }
  }
 }

 /**
  * True when a box of that type overlaps the rectangle; the middle of the overlap is kept for
  * getAttackX and getAttackY.
  */
 public boolean matchAttack(int type, int rx, int ry, int rw, int rh) {
  for (int n = getAttackFrames(type) - 1; n >= 0; n--) {
   getHitBox(type, n, box);
   if (GameCanvas.rectsOverlap(box[0], box[1], box[2], box[3], rx, ry, rw, rh)) {
    attackX = (Math.max(box[0], rx) + Math.min(box[0] + box[2], rx + rw)) / 2;
    attackY = (Math.max(box[1], ry) + Math.min(box[1] + box[3], ry + rh)) / 2;
    return true;
   }
  }
  return false;
 }

 public int getAttackX() {
  return attackX;
 }

 public int getAttackY() {
  return attackY;
 }
}
