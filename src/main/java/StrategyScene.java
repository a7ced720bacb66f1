import javax.microedition.lcdui.Graphics;

public class StrategyScene {
   // 0: selecting, 1: view moving back to the cursor, 2: free look over the map
   public static int state;
   public static MidiPlayer bgm;

   public static void loadStage(int stage) {
      MainCanvas.playerData.setupView(1, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, 8);
      BattleScene.enterAction(stage);
      MainCanvas.playerData.applyChanges();
      if (MainCanvas.soundEnabled) {
         if (MainMenu.bgm != null) {
            MainMenu.bgm.stop();
         }

         bgm = new MidiPlayer("/strategy_BGM.mid", "audio/midi", true, false);
         if (!bgm.ready) {
            bgm.play();
         }
      }

      SceneTransition.advanceFade();
   }

   public static void unload() {
      MainCanvas.playerData.reset();
      BattleScene.releaseImage();
      if (MainCanvas.soundEnabled) {
         bgm.stop();
         bgm = null;
      }

   }

   public static void render(Graphics graphics) {
      MainCanvas.playerData.paintBack(graphics, 0, 0);
      MainCanvas.playerData.paintMid(graphics, 0, 0);
      MainCanvas.playerData.paintFront(graphics, 0, 0);
      BattleScene.paintStrategy(graphics);
      MainCanvas.playerData.paintOverlay(graphics);
      MainCanvas.paintHud(graphics);
      switch(state) {
      case 0:
         MainCanvas.paintStatus(graphics);
      case 1:
      default:
         break;
      case 2:
         MainCanvas.paintWatchFrame(graphics);
         MainCanvas.paintPanel(graphics, ScreenMetrics.screenWidth / 2, 24, ScreenMetrics.cachedCharWidth * 4 + 2, ScreenMetrics.cachedFontHeight, true);
         MainCanvas.drawText(graphics, MainCanvas.textTable.getText("strategyRes.watch"), 4, 17, ScreenMetrics.screenWidth / 2, 24 - ScreenMetrics.cachedFontHeight / 2, 1, 16777215, false, 0);
      }

   }

   public static void update() {
      switch(MainCanvas.lastKeyCode) {
      case -6:
         SceneTransition.startTransition(8, 1, 7, 0);
         break;
      default:
         break;
      }

      switch(state) {
      case 0:
         updateIntro();
      case 1:
      default:
         break;
      case 2:
         updateWatch();
      }

   }

   private static void updateIntro() {
      BattleScene.moveCursorUp();
      switch(MainCanvas.lastKeyCode) {
      case -7:
         state = 2;
      default:
      }
   }

   private static void updateWatch() {
      switch(MainCanvas.lastGameAction) {
      case 1:
         MainCanvas.playerData.facing = 1;
         break;
      case 2:
         MainCanvas.playerData.facing = 2;
         break;
      case 5:
         MainCanvas.playerData.facing = 4;
         break;
      case 6:
         MainCanvas.playerData.facing = 3;
      }

      switch(MainCanvas.lastKeyCode) {
      case -7:
         state = 1;
         MainCanvas.playerData.setPosition(BattleScene.pixelX, BattleScene.pixelY);
      default:
      }
   }

   public static void pause() {
      switch(state) {
      case 0:
         BattleScene.moveCursorDown();
         break;
      case 1:
      default:
         return;
      case 2:
         MainCanvas.playerData.facing = 0;
      }

   }

   public static void tick() {
      BattleScene.updateMovement();
      MainCanvas.playerData.update();
      switch(state) {
      case 1:
         checkArrived();
      default:
      }
   }

   private static void checkArrived() {
      if (MainCanvas.playerData.posX == BattleScene.pixelX && MainCanvas.playerData.posY == BattleScene.pixelY) {
         state = 0;
      }

   }
}
