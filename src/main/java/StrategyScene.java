/*
 * Runs the strategy map screen, where the tile map and BattleScene's walker are drawn and updated
 * together. Keys either move the walker, or in free-look scroll the camera until a second press
 * sends it back to the walker. loadStage and unload pair up to set up and release the map, the
 * walker data and the background music.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class StrategyScene {
   // 0: selecting, 1: view moving back to the cursor, 2: free look over the map
   public static int state;
   public static MidiPlayer bgm;

   /**
    * Loads map 1, sets up BattleScene for the incoming screen, then centres the camera, so the
    * camera sees the position that was just set.
    */
   public static void loadStage(int fromScreen) {
      MainCanvas.tileMap.loadMap(1, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, 8);
      BattleScene.initStrategy(fromScreen);
      MainCanvas.tileMap.centerCamera();
      if (MainCanvas.soundEnabled) {
         if (MainMenu.bgm != null) {
            MainMenu.bgm.stop();
         }

         // Music is created only when sound is on; unload checks the same flag before stopping it.
         bgm = new MidiPlayer("/strategy_BGM.mid", "audio/midi", true, false);
         if (!bgm.ready) {
            bgm.play();
         }
      }

      // Marks this load step done for the running transition.
      SceneTransition.advanceProgress();
   }

   public static void unload() {
      MainCanvas.tileMap.clear();
      BattleScene.releaseStrategy();
      if (MainCanvas.soundEnabled) {
         bgm.stop();
         bgm = null;
      }

   }

   public static void render(Graphics graphics) {
      MainCanvas.tileMap.drawLayer1(graphics, 0, 0);
      MainCanvas.tileMap.drawLayer2(graphics, 0, 0);
      MainCanvas.tileMap.drawLayer3(graphics, 0, 0);
      BattleScene.drawStrategy(graphics);
      MainCanvas.tileMap.drawMapName(graphics);
      MainCanvas.drawSoftKeyLeft(graphics);
      // State 0 adds the centre soft key and then falls through to break; state 2 adds the right
      // soft key and a window labelled from strategyRes.watch.
      switch(state) {
      case 0:
         MainCanvas.drawSoftKeyCenter(graphics);
      case 1:
      default:
         break;
      case 2:
         MainCanvas.drawSoftKeyRight(graphics);
         MainCanvas.drawWindow(graphics, ScreenMetrics.screenWidth / 2, 24, ScreenMetrics.cachedCharWidth * 4 + 2, ScreenMetrics.cachedFontHeight, true);
         MainCanvas.drawTextBlock(graphics, MainCanvas.textTable.getText("strategyRes.watch"), 4, 17, ScreenMetrics.screenWidth / 2, 24 - ScreenMetrics.cachedFontHeight / 2, 1, 16777215, false, 0);
      }

   }

   public static void keyPressed() {
      switch(MainCanvas.lastKeyCode) {
      // Key code -6 leaves the screen by starting transition 8 in any state.
      case -6:
         SceneTransition.startTransition(8, 1, 7, 0);
         break;
      default:
         break;
      }

      switch(state) {
      case 0:
         updateSelect();
      case 1:
      default:
         break;
      case 2:
         updateWatch();
      }

   }

   /**
    * Any key pressed while selecting starts the walker; key code -7 also switches to free look.
    */
   private static void updateSelect() {
      BattleScene.startWalking();
      switch(MainCanvas.lastKeyCode) {
      case -7:
         state = 2;
      default:
      }
   }

   private static void updateWatch() {
      // Arrow keys set the map's scroll direction: 1 up, 2 left, 4 right, 3 down.
      switch(MainCanvas.lastGameAction) {
      case Canvas.UP:
         MainCanvas.tileMap.scrollDirection = 1;
         break;
      case Canvas.LEFT:
         MainCanvas.tileMap.scrollDirection = 2;
         break;
      case Canvas.RIGHT:
         MainCanvas.tileMap.scrollDirection = 4;
         break;
      case Canvas.DOWN:
         MainCanvas.tileMap.scrollDirection = 3;
      }

      switch(MainCanvas.lastKeyCode) {
      // Key code -7 sends the camera back to the walker and waits in state 1.
      case -7:
         state = 1;
         MainCanvas.tileMap.setCameraTarget(BattleScene.pixelX, BattleScene.pixelY);
      default:
      }
   }

   /**
    * Releasing a key stops the walker or the scrolling; state 1 ignores releases.
    */
   public static void keyReleased() {
      switch(state) {
      case 0:
         BattleScene.stopWalking();
         break;
      case 1:
      default:
         return;
      case 2:
         MainCanvas.tileMap.scrollDirection = 0;
      }

   }

   public static void update() {
      BattleScene.updateStep();
      MainCanvas.tileMap.update();
      switch(state) {
      case 1:
         checkArrived();
      default:
      }
   }

   /**
    * State 1 ends only when the camera lands exactly on the walker's pixel position.
    */
   private static void checkArrived() {
      if (MainCanvas.tileMap.cameraX == BattleScene.pixelX && MainCanvas.tileMap.cameraY == BattleScene.pixelY) {
         state = 0;
      }

   }
}
