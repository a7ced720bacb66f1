/*
 * Runs the walkable map screen through static state. enter loads the map, images, camera and
 * music. update advances walking, the nearby-NPC search, the bubble bob and the cloud drift each
 * tick. render paints the map layers, an optional back buffer, the cloud, the speech bubble and
 * the HUD, while processInput and keyReleased route keys to walking, screen transitions and NPC
 * talks. Spawn rows are read as map id, NPC type, tile x, tile y and an enabled flag.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayScene {
  public static int activeIndex;
  public static Image bubbleImage;
  public static Image cloudImage;
  private static boolean bobUp;
  private static int bobOffset;
  private static int[] cloudPos;
  public static int[] lastBattlePos;
  private static int savedScreenWidth;
  public static MidiPlayer bgmPlayer;

  public static void enter(int mapId, int fromScreen, int fromMap, int facing) {
    MainCanvas.tileMap.loadMap(mapId, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight,
        ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, 2);

    if (lastBattlePos == null) {
      lastBattlePos = new int[2];
    }
    BattleScene.initMove(fromScreen, fromMap, facing);

    // Arriving from screen 5 starts a new game at saveFlag 1 and opens talk 1.
    if (SceneTransition.previousScreen == 5) {
      BattleScene.newGame();
      MainCanvas.saveFlag = 1;
      TalkScene.startTalk(1);
    }
    switch (MainCanvas.tileMap.mapId) {
      case 15:
        if (SceneTransition.previousScreen == 6) {
          TalkScene.startTalk(15);
        }
        break;

      default:
        break;
    }
    MainCanvas.tileMap.centerCamera();
    SceneTransition.advanceProgress();
    boolean npcOnMap = false;
    // The bubble image is loaded only when some spawn row belongs to this map, and exit does not
    // release it.
    for (int i = 0; i < TileMap.npcSpawns.length; i++) {
      if (TileMap.npcSpawns[i][0] == MainCanvas.tileMap.mapId) {
        npcOnMap = true;
        break;
      }
    }
    if (npcOnMap && bubbleImage == null) {
      bubbleImage = ImageLoader.loadImage("/npc_Bubble.png");
    }
    SceneTransition.advanceProgress();

    if (cloudImage == null) {
      cloudImage = ImageLoader.loadImage("/cloud.png");
    }

    // Clouds start at the map's bottom-right corner only on the first entry; exit keeps cloudPos,
    // so their position carries over to later maps.
    if (cloudPos == null) {
      cloudPos = new int[2];
      cloudPos[0] = MainCanvas.tileMap.mapPixelWidth;
      cloudPos[1] = MainCanvas.tileMap.mapPixelHeight;
    }

    SceneTransition.advanceProgress();

    if (MainCanvas.soundEnabled) {
      if (MainMenu.bgm != null) {
        MainMenu.bgm.stop();
      }

      bgmPlayer = new MidiPlayer("/tactic_BGM.mid", "audio/midi", true, false);
      if (!bgmPlayer.ready) {
        bgmPlayer.play();
      }
    }

    // Forcing a redraw makes the next render rebuild the back buffer, and the camera position
    // saved here is what drawOffscreenBuffer measures scrolling against.
    MainCanvas.redrawBackBuffer = true;
    MainCanvas.bufferCenterX = MainCanvas.tileMap.cameraX;
    MainCanvas.bufferCenterY = MainCanvas.tileMap.cameraY;
    savedScreenWidth = ScreenMetrics.screenWidth;
  }

  public static void exit() {
    MainCanvas.tileMap.clear();
    BattleScene.releaseMove();
    cloudImage = null;

    if (MainCanvas.soundEnabled) {
      bgmPlayer.stop();
      bgmPlayer = null;
    }
  }

  public static void render(Graphics g) {
    g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
    g.setColor(0);
    g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

    if (ScreenMetrics.useBuffer) {
      // The back buffer is repainted only when flagged; otherwise layer 1 goes straight to the
      // screen before the buffer image is drawn over it.
      if (MainCanvas.redrawBackBuffer) {
        MainCanvas.backBufferGraphics.setClip(0, 0, MainCanvas.backBuffer.getWidth(),
            MainCanvas.backBuffer.getHeight());
        MainCanvas.backBufferGraphics.setColor(0);
        MainCanvas.backBufferGraphics.fillRect(0, 0, MainCanvas.backBuffer.getWidth(),
            MainCanvas.backBuffer.getHeight());
        MainCanvas.tileMap.drawLayer1(MainCanvas.backBufferGraphics, 0, 0);
        MainCanvas.redrawBackBuffer = false;
        System.out.println("Buffer_Updated");
      } else {
        MainCanvas.tileMap.drawLayer1(g, 0, 0);
      }

      drawOffscreenBuffer(g);

    } else {
      MainCanvas.tileMap.drawLayer1(g, 0, 0);
    }

    MainCanvas.tileMap.drawLayer2(g, 0, 0);

    // Maps 11 to 20 are drawn without the cloud.
    switch (MainCanvas.tileMap.mapId) {
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
        break;

      default:
        drawCloud(g);
        break;
    }
    drawBubble(g);
    MainCanvas.tileMap.drawMapName(g);

    MainCanvas.drawSoftKeyLeft(g);
    MainCanvas.goldAnimation.draw(g, null);
  }

  private static void drawOffscreenBuffer(Graphics g) {
    g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
    // The buffer is shifted by how far the camera moved since it was drawn: if cameraX grew by 10,
    // the image lands 10 px left of the screen centre.
    g.drawImage(MainCanvas.backBuffer,
        MainCanvas.bufferCenterX - MainCanvas.tileMap.cameraX + ScreenMetrics.screenWidth / 2,
        MainCanvas.bufferCenterY - MainCanvas.tileMap.cameraY + ScreenMetrics.screenHeight / 2,
        Graphics.HCENTER | Graphics.VCENTER);
  }

  private static void drawCloud(Graphics g) {
    // Camera coordinates mark the view's centre; the cloud is drawn only when its bottom is at or
    // below the view's top and its top is at or above the view's bottom, and likewise for left and
    // right.
    if (cloudPos[1] >= MainCanvas.tileMap.cameraY - MainCanvas.tileMap.viewHeight / 2
        - cloudImage.getHeight()
        && cloudPos[1] <= MainCanvas.tileMap.cameraY + MainCanvas.tileMap.viewHeight / 2) {
      if (cloudPos[0] >= MainCanvas.tileMap.cameraX - MainCanvas.tileMap.viewWidth / 2
          - cloudImage.getWidth()
          && cloudPos[0] <= MainCanvas.tileMap.cameraX + MainCanvas.tileMap.viewWidth / 2) {
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        // World-to-screen conversion used throughout: world position minus camera plus half the
        // screen size.
        g.drawImage(cloudImage,
            cloudPos[0] - MainCanvas.tileMap.cameraX + ScreenMetrics.screenWidth / 2,
            cloudPos[1] - MainCanvas.tileMap.cameraY + ScreenMetrics.screenHeight / 2,
            Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  private static void drawBubble(Graphics g) {
    int showIndex = -1;
    boolean showBubble = false;

    // An enabled NPC on this map whose tile equals the camera's tile (camera pixels / 16) wins,
    // with the last matching row taking priority; otherwise the NPC that findNearbyNpc found near
    // the player is shown.
    for (int i = 0; i < TileMap.npcSpawns.length; i++) {
      if (MainCanvas.tileMap.mapId == TileMap.npcSpawns[i][0]
          && TileMap.npcSpawns[i][4] != 0) {
        if (MainCanvas.tileMap.cameraX / 16 == TileMap.npcSpawns[i][2]) {
          if (MainCanvas.tileMap.cameraY / 16 == TileMap.npcSpawns[i][3]) {
            showBubble = true;
            showIndex = i;
          }
        }
      }
    }

    if (!showBubble && activeIndex != 0) {
      showIndex = activeIndex - 1;
    }

    if (showIndex != -1) {
      g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      // Centred 8 px into the 16 px tile and 24 px above its top edge plus the bob; tile (3, 5)
      // gives world point (56, 56 + bobOffset).
      g.drawImage(bubbleImage,
          TileMap.npcSpawns[showIndex][2] * 16 + 8 - MainCanvas.tileMap.cameraX
              + ScreenMetrics.screenWidth / 2,
          TileMap.npcSpawns[showIndex][3] * 16 - 24 + bobOffset - MainCanvas.tileMap.cameraY
              + ScreenMetrics.screenHeight / 2,
          Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  public static void processInput() {
    // While a talk is active (mode not 0), no walking, key or action handling happens.
    if (TalkScene.mode == 0) {
      BattleScene.resumeWalking();
    } else {
      return;
    }

    // Key code -6 opens screen 7 and -7 opens screen 11 after resetting PurchaseScreen.state, both
    // passing the current map id; dispatchAction still runs afterwards.
    switch (MainCanvas.lastKeyCode) {
      case -6:
        SceneTransition.startTransition(9, MainCanvas.tileMap.mapId, 7, 0);
        break;

      case -7:
        SceneTransition.startTransition(9, MainCanvas.tileMap.mapId, 11, 0);
        PurchaseScreen.state = 0;
        break;

      default:
        break;

    }
    dispatchAction();
  }

  public static void keyReleased() {
    if (TalkScene.mode == 0) {
      BattleScene.haltWalking();
    }
  }

  /**
   * findNearbyNpc runs after the walk step, so activeIndex reflects this tick's position.
   */
  public static void update() {
    MainCanvas.tileMap.update();
    BattleScene.updateWalk();
    findNearbyNpc();
    bobBubble();
    moveClouds();
  }

  private static void moveClouds() {
    cloudPos[0]--;
    // Each axis wraps on its own once the cloud is fully past the left or top edge, so it drifts
    // up-left at 1 px per tick and comes back from the map's far side.
    if (cloudPos[0] < -cloudImage.getWidth()) {
      cloudPos[0] = MainCanvas.tileMap.mapPixelWidth;
    }

    cloudPos[1]--;
    if (cloudPos[1] < -cloudImage.getHeight()) {
      cloudPos[1] = MainCanvas.tileMap.mapPixelHeight;
    }
  }

  private static void bobBubble() {
    // bobOffset steps between -1 and 2 and holds one tick at each end while the direction flips:
    // 0, 1, 2, 2, 1, 0, -1, -1, an 8-tick cycle.
    if (bobUp) {
      if (bobOffset < 2) {
        bobOffset++;
      } else {
        bobUp = false;
      }
    } else if (bobOffset > -1) {
      bobOffset--;
    } else {
      bobUp = true;
    }
  }

  private static void findNearbyNpc() {
    activeIndex = 0;

    for (int i = 0; i < TileMap.npcSpawns.length; i++) {
      if (MainCanvas.tileMap.mapId == TileMap.npcSpawns[i][0]
          && TileMap.npcSpawns[i][4] != 0) {
        // Compares the player's pixel position with the centre of the NPC's tile (tile * 16 + 8);
        // the first enabled row on this map within approximate distance 16 is stored 1-based, so 0
        // means none.
        if (MainCanvas.approximateDistance(BattleScene.pixelX, BattleScene.pixelY,
            TileMap.npcSpawns[i][2] * 16 + 8,
            TileMap.npcSpawns[i][3] * 16 + 8) <= 16) {
          activeIndex = i + 1;
          return;
        }
      }
    }
  }

  private static void dispatchAction() {
    // Only FIRE with a nearby NPC starts a talk, chosen by NPC type and then by saveFlag or map
    // id; types 4, 10, 12, 14 and 127 start nothing outside their listed cases, nor do unlisted
    // types.
    switch (MainCanvas.lastGameAction) {
      case Canvas.FIRE:
        if (activeIndex > 0) {
          int npcType = TileMap.npcSpawns[activeIndex - 1][1];

          switch (npcType) {
            case 0:
              switch (MainCanvas.saveFlag) {
                case 4:
                  TalkScene.startTalk(5);
                  break;

                default:
                  TalkScene.startTalk(-2);
                  break;
              }
              break;

            case 1:
              switch (MainCanvas.saveFlag) {
                default:
                  TalkScene.startTalk(-1);
                  return;
              }

            case 4:
              switch (MainCanvas.tileMap.mapId) {
                case 2:
                  TalkScene.startTalk(-6);
                  break;

                case 10:
                  TalkScene.startTalk(-8);
                  break;

                default:
                  break;
              }
              break;

            case 5:
              switch (MainCanvas.saveFlag) {
                case 6:
                  TalkScene.startTalk(7);
                  break;

                default:
                  TalkScene.startTalk(-3);
                  break;
              }
              break;

            case 6:
              switch (MainCanvas.saveFlag) {
                case 8:
                  TalkScene.startTalk(9);
                  break;

                default:
                  TalkScene.startTalk(-4);
                  break;
              }
              break;

            case 7:
              switch (MainCanvas.saveFlag) {
                case 10:
                  TalkScene.startTalk(11);
                  break;

                default:
                  TalkScene.startTalk(-7);
                  break;
              }
              break;

            case 8:
              switch (MainCanvas.saveFlag) {
                case 12:
                  TalkScene.startTalk(13);
                  break;

                case 16:
                  TalkScene.startTalk(17);
                  break;

                default:
                  TalkScene.startTalk(-5);
                  break;
              }
              break;

            case 10:
              switch (MainCanvas.tileMap.mapId) {
                case 24:
                  TalkScene.startTalk(-9);
                  break;

                case 26:
                  TalkScene.startTalk(-11);
                  break;

                default:
                  break;
              }
              break;

            case 11:
              TalkScene.startTalk(-10);
              break;

            case 12:
              switch (MainCanvas.saveFlag) {
                case 14:
                  TalkScene.startTalk(-12);
                  break;

                default:
                  break;
              }
              break;

            case 13:
              switch (MainCanvas.saveFlag) {
                case 18:
                  TalkScene.startTalk(19);
                  break;

                default:
                  TalkScene.startTalk(-13);
                  break;
              }
              break;

            case 14:
              switch (MainCanvas.saveFlag) {
                case 20:
                  TalkScene.startTalk(-14);
                  break;

                default:
                  break;
              }
              break;

            case 127:
              switch (MainCanvas.saveFlag) {
                case 2:
                  TalkScene.startTalk(3);
                  break;

                default:
                  break;
              }
              break;

            default:
              break;
          }
        }
        break;

      default:
        break;
    }
  }
}
