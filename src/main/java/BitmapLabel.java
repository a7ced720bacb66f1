/*
 * Draws a string in a bitmap font inside a fixed box. Each draw lays the text out again, then
 * shifts the position by the measured size according to Graphics anchor bits.
 */
import javax.microedition.lcdui.Graphics;

public final class BitmapLabel {
   private final BitmapFont font;
   private ImageTextLayout layout;
   private final int lineGap;
   private final int boxWidth;
   private final int boxHeight;
   private final String fontPath;
   private boolean hasOffset;

   public BitmapLabel(int lineGap, int boxWidth, int boxHeight, String fontPath, boolean hasOffset) {
      this.fontPath = fontPath;
      this.font = BitmapFont.get(fontPath);
      this.lineGap = lineGap;
      this.boxWidth = boxWidth;
      this.boxHeight = boxHeight;
      this.hasOffset = hasOffset;
   }

   /**
    * Runs on every draw, so the text may change from call to call.
    */
   private void prepare(String text) {
      this.layout = this.font.layout(text);
      this.layout.layout(this.boxWidth, this.boxHeight, this.lineGap, Graphics.LEFT);
   }

   /**
    * Removes the shared cache entry for this path, which affects every label that uses the same
    * font path.
    */
   public void release() {
      BitmapFont.evict(this.fontPath);
   }

   public void draw(Graphics graphics, String text, int x, int y, int anchor) {
      this.prepare(text);
      int width = this.layout.getMaxLineWidth();
      int height = this.layout.getTotalHeight();
      // anchor bits follow Graphics: 0 HCENTER, 3 RIGHT, 1 VCENTER, 5 BOTTOM, 6 BASELINE
      BitFlags flags = new BitFlags(anchor);
      // Example: a text 60 pixels wide drawn with HCENTER at x 100 starts at x 70.
      if (flags.hasBit(0)) {
         x -= width / 2;
      } else if (flags.hasBit(3)) {
         x -= width;
      }

      if (flags.hasBit(1)) {
         y -= height / 2;
      } else if (flags.hasBit(5) || flags.hasBit(6)) {
         y -= height;
      }

      // Clears any earlier clip, so the text can reach past the box edges.
      graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      // Labels without the offset flag are drawn 4 pixels higher.
      if (!this.hasOffset) {
         y -= 4;
      }

      this.layout.draw(x, y, graphics);
   }
}
