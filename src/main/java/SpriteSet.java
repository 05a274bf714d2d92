import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Sprite data, read from two plain-text resources.
 * <p>
 * A .ct file holds the animations, one record a line; blank lines and lines that start with '#'
 * are skipped. A line "a" starts the next animation (they are numbered from 0 in file order), and
 * each line "f" after it adds a frame to it, in whole numbers:
 *
 * <pre>
 * f image srcX srcY width height offsetX offsetY [type x y w h]...
 * </pre>
 *
 * image indexes the .pkg list. The source rectangle is cut from that image and drawn with its
 * top-left at the sprite's point plus the offset. Each box after it has a type (0 the body, any
 * other an attack, numbered like the attack that uses it) and a rectangle relative to the sprite's
 * point. Offsets and boxes are for a sprite facing right; a flipped sprite mirrors them.
 * <p>
 * A .pkg file lists the images, one resource path a line, in index order.
 */
public class SpriteSet {

 /** anims[animation][frame] holds the numbers of a frame's line, in their order. */
 int[][][] anims;

 public static SpriteSet load(String ct) {
  Vector animations = new Vector();
  Vector frames = null;
  Vector lines = readLines(ct);
  for (int i = 0; i < lines.size(); i++) {
   String line = (String) lines.elementAt(i);
   if (line.charAt(0) == 'a') {
    frames = new Vector();
    animations.addElement(frames);
   } else if (line.charAt(0) == 'f') {
    frames.addElement(parseNumbers(line.substring(1)));
   }
  }
  SpriteSet set = new SpriteSet();
  set.anims = new int[animations.size()][][];
  for (int a = 0; a < set.anims.length; a++) {
   frames = (Vector) animations.elementAt(a);
   set.anims[a] = new int[frames.size()][];
   frames.copyInto(set.anims[a]);
  }
  return set;
 }

 public static Image[] loadImages(SpriteSet set, String pkg) {
  Vector names = readLines(pkg);
  Image[] images = new Image[names.size()];
  for (int i = 0; i < images.length; i++) {
   images[i] = GameCanvas.loadImage((String) names.elementAt(i));
  }
  return images;
 }

 /** The resource's lines, trimmed, without blank lines and '#' comments. */
 static Vector readLines(String name) {
  Vector lines = new Vector();
  StringBuffer line = new StringBuffer();
  try {
   InputStream in = SpriteSet.class.getResourceAsStream(name);
   int c;
   do {
    c = in.read();
    if (c == '\n' || c == -1) {
     String s = line.toString().trim();
     if (s.length() > 0 && s.charAt(0) != '#') {
      lines.addElement(s);
     }
     line.setLength(0);
    } else {
     line.append((char) c);
    }
   } while (c != -1);
   in.close();
  } catch (IOException ex) {
   ex.printStackTrace();
  }
  return lines;
 }

 static int[] parseNumbers(String s) {
  Vector numbers = new Vector();
  int start = -1;
  for (int i = 0; i <= s.length(); i++) {
   boolean space = i == s.length() || s.charAt(i) <= ' ';
   if (space && start >= 0) {
    numbers.addElement(Integer.valueOf(s.substring(start, i)));
    start = -1;
   } else if (!space && start < 0) {
    start = i;
   }
  }
  int[] values = new int[numbers.size()];
  for (int i = 0; i < values.length; i++) {
   values[i] = ((Integer) numbers.elementAt(i)).intValue();
  }
  return values;
 }
}
