/*
 * A Canvas with an empty paint that maps key codes using the default game-action mapping.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {
   public void paint(Graphics graphics) {
   }

   public int getGameAction(int keyCode) {
      return super.getGameAction(keyCode);
   }
}
