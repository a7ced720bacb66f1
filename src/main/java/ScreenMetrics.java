/**
 * Shared screen size and font measures: the CJK character width and font height come from the
 * canvas font when the class loads, and the constructor rereads the cached pair, which defaults to
 * 12.
 */
public class ScreenMetrics {
  public static boolean useBuffer = false;
  public static int screenWidth;
  public static int screenHeight;
  public static int cachedCharWidth = 12;
  public static int cachedFontHeight = 12;
  public static int cjkCharWidth = MainCanvas.font.charWidth('中');
  public static int fontHeight = MainCanvas.font.getHeight();

  public ScreenMetrics() {
    cachedCharWidth = MainCanvas.font.charWidth('中');
    cachedFontHeight = MainCanvas.font.getHeight();
  }
}
