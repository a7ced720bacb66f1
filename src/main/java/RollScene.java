/*
 * Scrolls a block of text up the screen in one of two modes, chosen from the previous screen. Mode
 * 0 puts the text beneath a 112 px map band, and mode 1 beneath an ending picture that slides into
 * a frame. enter loads resources and estimates the text height. update moves the text and starts
 * the exit transition once it has passed the top of its area, and render adds fade strips over the
 * band and text edges. Holding DOWN speeds the scroll, and FIRE jumps straight to the exit
 * transition.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RollScene {
  private static String rollText;
  private static int scrollOffset;
  private static int charsPerLine;
  private static int textHeight;
  private static int scrollSpeed;
  private static int mode;
  private static Image fadeImage;
  private static Image endImage;
  private static Image endFrameImage;
  private static int endOffsetY;
  private static int scrollStep;
  private static int contentStartY;

  public static void enter(int prevState) {
    endOffsetY = -100;
    scrollSpeed = 1;
    scrollStep = 1;
    // Any other previous screen leaves mode as it was on the last entry.
    switch (prevState) {
      case 2:
        mode = 0;
        break;

      case 6:
        mode = 1;
        break;

      default:
        break;
    }

    switch (mode) {
      case 0:
        MainCanvas.tileMap.loadMap(21, ScreenMetrics.screenWidth, 112, 96, 128, 2);
        MainCanvas.tileMap.setCameraTarget(640, 128);
        rollText = MainCanvas.textTableB.getText("rollRes.start");
        break;

      case 1:
        endImage = ImageLoader.loadImage("/roll_End.png");
        endFrameImage = ImageLoader.loadImage("/roll_End_Frame.png");
        rollText = MainCanvas.textTableB.getText("rollRes.end");

        if (MainCanvas.soundEnabled) {
          MainMenu.bgm = new MidiPlayer("/menu_BGM.mid", "audio/midi", true, false);

          if (!MainMenu.bgm.ready) {
            MainMenu.bgm.play();
          }
        }
        break;

      default:
        break;
    }
    // Text height is estimated from the character count alone: with a 176 px screen and 12 px
    // characters, 176 / 12 - 2 = 12 per line, so 100 characters give 100 / 12 = 8 lines, or 96 px
    // at a 12 px font.
    charsPerLine = ScreenMetrics.screenWidth / ScreenMetrics.cjkCharWidth - 2;
    textHeight = rollText.length() / charsPerLine * ScreenMetrics.fontHeight;
    fadeImage = ImageLoader.loadImage("/roll_Alpha.png");
    // Starting at the screen height puts the first line below the screen.
    scrollOffset = ScreenMetrics.screenHeight;
  }

  public static void exit() {
    rollText = null;
    fadeImage = null;
    MainCanvas.tileMap.clear();
    endImage = null;
    endFrameImage = null;
    if (MainCanvas.soundEnabled && MainMenu.bgm != null) {
      MainMenu.bgm.stop();
    }
  }

  public static void render(Graphics g) {
    int fw = fadeImage.getWidth();
    // Each strip shows half the fade image's height, and strips are tiled screenWidth / fw times,
    // so any remainder at the right edge is left uncovered.
    int fh = fadeImage.getHeight() / 2;
    int offX = 0;

    int endY = 16;

    switch (mode) {

      case 0: {
        MainCanvas.tileMap.drawLayer1(g, offX, endY);
        MainCanvas.tileMap.drawLayer2(g, offX, endY);
        MainCanvas.tileMap.drawLayer3(g, offX, endY);

        g.setClip(offX, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(0);
        g.fillRect(offX, 0, ScreenMetrics.screenWidth, endY);
        g.fillRect(offX, endY + 112, ScreenMetrics.screenWidth,
            ScreenMetrics.screenHeight - (endY + 112));

        for (int x = 0; x < ScreenMetrics.screenWidth / fw; x++) {
          g.setClip(offX + x * fw, endY, fw, fh);
          g.drawImage(fadeImage, offX + x * fw, endY, Graphics.TOP | Graphics.LEFT);
        }

        endY += 112;

        for (int x = 0; x < ScreenMetrics.screenWidth / fw; x++) {
          // Placing the image 16 px above its clip shows its rows from 16 downward instead of its
          // top rows.
          g.setClip(offX + x * fw, endY - 16, fw, fh);
          g.drawImage(fadeImage, offX + x * fw, endY - 16 - 16, Graphics.TOP | Graphics.LEFT);
        }

        // Saved for update, which ends this mode once the text has scrolled above this y.
        contentStartY = endY;

        MainCanvas.drawDelimitedLines(g, rollText, charsPerLine, 0, ScreenMetrics.cjkCharWidth,
            scrollOffset, 0, offX, endY, ScreenMetrics.screenWidth,
            ScreenMetrics.screenHeight - endY, 16777215, false, 16777215);

        for (int x = 0; x < ScreenMetrics.screenWidth / fw; x++) {
          g.setClip(offX + x * fw, endY, fw, fh);
          g.drawImage(fadeImage, offX + x * fw, endY, Graphics.TOP | Graphics.LEFT);

          g.setClip(offX + x * fw, ScreenMetrics.screenHeight - 16, fw, fh);
          g.drawImage(fadeImage, offX + x * fw, ScreenMetrics.screenHeight - 32,
              Graphics.TOP | Graphics.LEFT);
        }
        break;
      }

      case 1: {
        g.setClip(offX, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(0);
        g.fillRect(offX, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

        // endImage is clipped to the 160 x 80 frame window and drawn at endOffsetY, which update
        // moves from -100 down to 16, so the picture slides down into the frame.
        g.setClip(offX + 8, endY, 160, 80);
        g.drawImage(endImage, offX + 8, endOffsetY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(endFrameImage, offX + 8, endY, Graphics.TOP | Graphics.LEFT);

        MainCanvas.drawDelimitedLines(g, rollText, charsPerLine, 0, ScreenMetrics.cachedCharWidth,
            scrollOffset, 3, offX, 96, ScreenMetrics.screenWidth,
            ScreenMetrics.screenHeight - 96, 16777215, false, 16777215);

        fw = fadeImage.getWidth();
        fh = fadeImage.getHeight() / 2;

        for (int x = 0; x < ScreenMetrics.screenWidth / fw; x++) {
          g.setClip(offX, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
          g.setColor(0);
          g.fillRect(offX, 96, ScreenMetrics.screenWidth, 16);

          g.setClip(offX + x * fw, 112, fw, fh);
          g.drawImage(fadeImage, offX + x * fw, 112, Graphics.TOP | Graphics.LEFT);

          g.setClip(offX + x * fw, ScreenMetrics.screenHeight - 16, fw, fh);
          g.drawImage(fadeImage, offX + x * fw, ScreenMetrics.screenHeight - 32,
              Graphics.TOP | Graphics.LEFT);
        }
        break;
      }

      default:
        break;
    }
  }

  public static void speedUp() {
    switch (MainCanvas.lastGameAction) {

      case Canvas.DOWN: {
        scrollSpeed = 4;
        break;
      }

      case Canvas.FIRE: {
        switch (mode) {

          case 0: {
            SceneTransition.startTransition(5, 0, 9, 2);
            break;
          }

          case 1: {
            SceneTransition.startTransition(5, 0, 2, 0);
            break;
          }

          default:
            break;
        }

        break;
      }

      default:
        break;
    }
  }

  public static void slowDown() {
    switch (MainCanvas.lastGameAction) {

      case Canvas.DOWN:
      case Canvas.FIRE: {
        scrollSpeed = 1;
        break;
      }

      default:
        break;
    }
  }

  public static void update() {
    scrollOffset -= scrollSpeed;

    // At speed 1 the quotient alternates between odd and even each tick, so the picture moves one
    // pixel every second tick: the 116 steps from -100 to 16 take about 232 ticks.
    if (scrollOffset / scrollSpeed % 2 != 0) {
      if (endOffsetY < 16) {
        endOffsetY += scrollStep;
      }
    }

    switch (mode) {

      case 0: {
        MainCanvas.tileMap.update();

        // The text is fully past the top of its area once the offset drops below that top minus
        // the estimated text height.
        if (scrollOffset < (contentStartY - textHeight)) {
          SceneTransition.startTransition(5, 0, 9, 2);
        }
        break;
      }

      case 1: {
        // 96 = top of the text area in the ending mode
        if (scrollOffset < (96 - textHeight)) {
          SceneTransition.startTransition(5, 0, 2, 0);
        }
        break;
      }

      default:
        break;
    }
  }
}
