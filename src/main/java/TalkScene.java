import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TalkScene {
  // 0 = no talk, 1 = a page is shown, 2 = the talk has ended and its consequence is pending
  public static int mode;
  private static int talkId;
  private static String textKey;
  private static int page;
  private static int pageCount;
  private static boolean skipKey;
  private static int blink;

  public static void startTalk(int id) {
    talkId = id;
    if (id > 0) {
      textKey = "story_" + id;
      // A story talk records its own id while shown; finishTalk then moves saveFlag one past it,
      // so talk 5 leaves saveFlag 6.
      MainCanvas.saveFlag = (byte) id;
    } else {
      textKey = "npc_" + (-id);
    }
    // Pages are read as textKey.1 up to the count in textKey.sum, e.g. story_3.1, story_3.2.
    pageCount = MainCanvas.textTableB.getInt(textKey + ".sum");
    page = 1;
    // on the map the talk starts inside a key event: that key must not turn the first page
    skipKey = MainCanvas.screenState == 9;
    // A talk with no pages shows nothing, and its consequence runs at the next finishTalk.
    mode = pageCount > 0 ? 1 : 2;
  }

  public static void render(Graphics g) {
    if (mode != 1) {
      return;
    }
    int w = ScreenMetrics.screenWidth;
    int h = ScreenMetrics.screenHeight;
    MainCanvas.drawWindow(g, w / 2, h - 44, w - 24, 64, true);
    MainCanvas.drawDelimitedLines(g, MainCanvas.textTableB.getText(textKey + "." + page),
        (w - 40) / ScreenMetrics.cjkCharWidth, Graphics.TOP | Graphics.LEFT, 20, h - 72, 1,
        12, h - 76, w - 24, 64, 0xFFFFFF, false, 0);
    // The arrow shows for 3 of every 6 ticks.
    if (blink % 6 < 3) {
      MainCanvas.drawSelectArrow(g, w - 20, h - 18, 1);
    }
  }

  public static void updateState() {
    blink++;
  }

  public static void advanceOnKey() {
    // The first key after a start on the map is swallowed, whichever key it is.
    if (skipKey) {
      skipKey = false;
      return;
    }
    if (mode == 1 && MainCanvas.lastGameAction == Canvas.FIRE) {
      if (page < pageCount) {
        page++;
      } else {
        mode = 2;
      }
    }
  }

  public static void finishTalk() {
    if (mode != 2) {
      return;
    }
    mode = 0;
    switch (talkId) {
      case -2:
      case -5:
      case -13:
        // the hub maps' chats are the rest: initMove's source 27 restores HP and MP
        SceneTransition.startTransition(9, 27, 9, MainCanvas.tileMap.mapId);
        break;

      case -6:
      case -8:
        SceneTransition.startTransition(9, MainCanvas.tileMap.mapId, 10, 0);
        break;

      case -12:
      case -14:
        SceneTransition.startTransition(9, MainCanvas.tileMap.mapId, 6, 0);
        break;

      default:
        if (talkId > 0) {
          MainCanvas.saveFlag = (byte) (talkId + 1);
          if (talkId == 5) {
            BattleState.reset();
          }
        }
        break;
    }
  }
}
