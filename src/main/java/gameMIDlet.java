/*
 * Application lifecycle: the constructor creates the canvas, startApp shows it, pauseApp pauses
 * its animations while it is showing, and destroyApp and quit clear the game-thread reference;
 * quit acts only once exitRequested is set.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class gameMIDlet extends MIDlet {
  public static Display display;
  public static MainCanvas gameCanvas;
  public static gameMIDlet instance;
  public static boolean exitRequested;

  public gameMIDlet() {
    instance = this;
    exitRequested = false;
    gameCanvas = new MainCanvas();
  }

  public void destroyApp(boolean unconditional) {
    MainCanvas.gameThread = null;
  }

  public void pauseApp() {
    display = Display.getDisplay(this);
    if (display.getCurrent() == gameCanvas) {
      gameCanvas.pauseAnimations();
    }
  }

  public void startApp() {
    display = Display.getDisplay(this);
    // The canvas is set only when nothing is displayed yet, so a resume keeps the current screen.
    if (display.getCurrent() == null) {
      display.setCurrent(gameCanvas);
    }
  }

  public static void quit() {
    if (exitRequested) {
      MainCanvas.gameThread = null;
      System.gc();
      instance.notifyDestroyed();
    }
  }

}
