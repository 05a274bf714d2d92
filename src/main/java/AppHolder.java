import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet, the program's start: it creates the one GameCanvas and shows it.
 */
public class AppHolder extends MIDlet {

 static AppHolder app;

 protected void startApp() {
  // The host calls startApp again after a pause; the game is created only once.
  if (app == null) {
   app = this;
   Display.getDisplay(this).setCurrent(new GameCanvas());
  }
 }

 /**
  * Leaving the window pauses the MIDlet; a battle in progress goes to its pause menu as when the
  * canvas is hidden.
  */
 protected void pauseApp() {
  GameCanvas.instance.hideNotify();
 }

 protected void destroyApp(boolean unconditional) {
 }

 public static void quitApp() {
  app.notifyDestroyed();
 }
}
