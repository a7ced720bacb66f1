/*
 * Loads a tile map from packed resource files, draws it in up to three layers around a movable
 * camera, and applies the per-frame map logic for the current scene. loadMap picks the tileset
 * image, the walkability info grid and the layer grids for a map id. After that, update runs once
 * per frame: it slides the map-name banner, scrolls or moves the camera, rolls for random battles,
 * fires door and exit triggers under the player's tile, and re-centres the back buffer. The draw
 * methods and isWalkable read the grids and camera fields that loadMap and update set.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {

    /**
     * Tileset image shared by every layer; it is read as a grid 10 tiles wide, each tile 16 by 16
     * pixels.
     */
    private Image tileImage;
    private String imagePath;

    /**
     * Ground layer as [row][column] tile codes; 0 means nothing is drawn there, and a code v shows
     * tileset cell column (v-1)%10, row (v-1)/10.
     */
    public byte[][] layer1;
    /**
     * Overlay layer with the same coding as layer1; its codes also mark trigger tiles and, through
     * tileInfo, raised tiles that block movement.
     */
    public byte[][] layer2;
    /**
     * Third layer, loaded only for world maps 1 and 21, and kept as int so codes above 127 do not
     * wrap negative.
     */
    public int[][] layer3;

    /**
     * Per-tileset-cell value indexed [(code-1)/10][(code-1)%10]: isWalkable treats 1 as passable
     * and 2 or more as blocking, and drawLayer2 uses values above 2 as the number of extra cells
     * drawn upward.
     */
    private byte[][] tileInfo;

    /**
     * Map size in pixels, set from layer1's column and row counts times 16; every draw loop
     * iterates tiles up to these sizes.
     */
    public int mapPixelWidth;
    public int mapPixelHeight;

    public int viewWidth;
    public int viewHeight;
    /**
     * Camera position is the map pixel shown at the centre of the view, so a tile's screen x is
     * i*16 - cameraX + viewWidth/2.
     */
    public int cameraX;
    public int cameraY;

    /**
     * The banner eases from bannerY toward this target; loadMap starts it one font height above
     * the screen, so the name slides down into view.
     */
    private int bannerTargetY;
    private int bannerY;

    private int scrollSpeed;
    /**
     * 1 scrolls up, 2 left, 3 down, 4 right, by scrollSpeed per frame in scrollMap; any other
     * value does not scroll.
     */
    public int scrollDirection;

    /**
     * Camera goal set by setCameraTarget; the camera moves toward it only while cameraFollowing is
     * true.
     */
    private int focusX;
    private int focusY;
    public boolean cameraFollowing;

    public int mapId;

    /**
     * World-map triggers for map 1, each {tileX, tileY, target}; stepping on the tile starts a
     * transition with that target, and target 11 also needs saveFlag of at least 14.
     */
    public static final int[][] triggerTable = {
            {40,8,2},{39,12,3},{38,6,5},{35,14,23},{37,15,7},
            {37,16,9},{34,19,10},{33,19,26},{35,17,11},
            {25,13,16},{26,13,16},{27,13,16},{25,14,16},{27,14,16},{25,15,16},{26,15,16},{27,15,16},
            {48,20,24},{46,23,25}
        };

    /**
     * Row per map id. Column 0 set to -1 turns off random battles; columns 5 to 8 give the action
     * for stepping on the tileCodes entries 0 to 3, where 0 does nothing, 1 starts the fixed
     * transition (9, mapId, 8, 1), and any other value is passed as the transition target.
     */
    public static final int[][] tileActions = {
            {-1, -1, -1, 0, 0, 0, 0, 0, 0},
            {-1, -1, -1, 0, 0, 0, 0, 0, 0},
            {-1, -1, -1, 0, 0, 0, 0, 1, 0},
            {5, 5, 5, 1, 2, 0, 0, 1, 4},
            {-1, -1, -1, 0, 0, 0, 0, 3, 0},
            {5, 0, 5, 3, 4, 6, 1, 0, 0},
            {-1, -1, -1, 0, 0, 0, 5, 0, 0},
            {0, 4, 0, 4, 5, 1, 8, 0, 0},
            {-1, -1, -1, 0, 0, 7, 9, 0, 0},
            {4, 0, 4, 5, 6, 8, 1, 0, 0},
            {-1, -1, -1, 0, 0, 0, 0, 26, 1},
            {1, 2, 1, 6, 8, 12, 0, 12, 1},
            {1, 2, 2, 7, 9, 13, 11, 14, 11},
            {1, 1, 2, 8, 10, 14, 12, 0, 0},
            {2, 1, 2, 9, 11, 0, 13, 15, 12},
            {-1, -1, -1, 0, 0, 0, 0, 0, 14},
            {-1, -1, -1, 0, 0, 18, 1, 17, 17},
            {7, 3, 7, 11, 13, 19, 0, 16, 16},
            {3, 6, 7, 12, 14, 0, 16, 19, 19},
            {3, 6, 7, 13, 15, 20, 17, 18, 18},
            {-1, -1, -1, 0, 0, 0, 19, 0, 0},
            {-1, -1, -1, 0, 0, 0, 0, 0, 0},
            {-1, -1, -1, 0, 0, 0, 0, 0, 0},
            {-1, -1, -1, 0, 0, 0, 0, 0, 1},
            {-1, -1, -1, 0, 0, 0, 0, 1, 0},
            {-1, -1, -1, 0, 0, 1, 0, 0, 0},
            {-1, -1, -1, 0, 0, 0, 0, 1, 10},
        };

    /**
     * NPC rows {mapId, animation frame, tileX, tileY, ?, visible}; column 5 must be 1 to draw, and
     * any NPC on the current map blocks its tile in isWalkable whatever column 5 holds.
     */
    public static final int[][] npcSpawns = {
            {2, 0, 25, 7, 1, 1},
            {2, 1, 26, 8, 1, 1},
            {2, 2, 11, 5, 0, 1},
            {2, 2, 14, 5, 0, 1},
            {2, 3, 21, 8, 0, 1},
            {2, 3, 21, 11, 0, 1},
            {2, 3, 2, 8, 0, 1},
            {2, 3, 2, 11, 0, 1},
            {2, 4, 6, 9, 1, 1},
            {4, 127, 15, 8, 1, 0},
            {23, 5, 16, 10, 1, 1},
            {23, 5, 16, 13, 0, 1},
            {6, 6, 8, 11, 1, 1},
            {6, 2, 7, 14, 0, 1},
            {6, 2, 10, 14, 0, 1},
            {6, 2, 1, 10, 0, 1},
            {6, 2, 12, 6, 0, 1},
            {6, 2, 13, 10, 0, 1},
            {8, 7, 7, 15, 1, 1},
            {8, 7, 10, 15, 0, 1},
            {10, 8, 14, 8, 1, 1},
            {10, 4, 10, 9, 1, 1},
            {10, 9, 2, 9, 0, 1},
            {10, 9, 2, 12, 0, 1},
            {24, 10, 12, 10, 1, 1},
            {24, 10, 12, 13, 0, 1},
            {25, 11, 11, 12, 1, 1},
            {26, 10, 10, 9, 1, 1},
            {26, 10, 10, 12, 0, 1},
            {15, 12, 7, 7, 1, 1},
            {15, 15, 7, 7, 0, 1},
            {16, 13, 12, 10, 1, 1},
            {20, 14, 8, 9, 1, 1},
            {20, 14, 15, 9, 1, 1},
            {20, 14, 11, 14, 1, 1},
            {20, 16, 11, 11, 0, 1},
        };

    /**
     * Created on the first load of a map that is neither 1 nor 27, then reused by later loads
     * until clear() drops it.
     */
    public Animation npcAnimation;

    /**
     * Layer2 codes that act as triggers, one row per tileSetIndex; entry k is checked against
     * tileActions column 5+k.
     */
    private byte[][] tileCodes = {
            {113,120,125,126},
            {51,52,61,62},
            {31,32,41,42}
        };

    /**
     * Row of tileCodes used by checkTileTriggers; maps 1, 21 and 27 leave the previous value in
     * place.
     */
    private int tileSetIndex;

    /**
     * Resets the map to the given id: picks resources, reads each grid, then stores view size,
     * start camera position and scroll speed. The camera values are stored after the grids are
     * read, so they stay untouched if reading fails, and the banner is restarted at the end.
     */
    public void loadMap(int mapId, int viewWidth, int viewHeight,
            int startX, int startY, int scrollSpeed) {
        this.mapId = mapId;
        String tilesPath = null;
        String tileInfoPath = null;
        String layer1Path = null;
        String layer2Path = null;
        String layer3Path = null;

        // Ids 1 and 21 share the world resources and are the only ones with a third layer; ids
        // with no case leave every path null.
        switch (mapId) {
            case 1:
            case 21: {
                tileInfoPath = "/info_World.map";
                layer1Path = "/World_0.map";
                layer2Path = "/World_1.map";
                layer3Path = "/World_2.map";
                tilesPath = "/tiles_World.png";
                break;
            }
            case 2: {
                tileInfoPath = "/info_TianYiVillage.map";
                layer1Path = "/TianYiVillage_0.map";
                layer2Path = "/TianYiVillage_1.map";
                tilesPath = "/tiles_TianYiVillage.png";
                tileSetIndex = 0;
                break;
            }
            case 3: {
                tileInfoPath = "/info_TianYiVillage.map";
                layer1Path = "/JiZuTai_1_0.map";
                layer2Path = "/JiZuTai_1_1.map";
                tilesPath = "/tiles_TianYiVillage.png";
                tileSetIndex = 0;
                break;
            }
            case 4: {
                tileInfoPath = "/info_TianYiVillage.map";
                layer1Path = "/JiZuTai_2_0.map";
                layer2Path = "/JiZuTai_2_1.map";
                tilesPath = "/tiles_TianYiVillage.png";
                tileSetIndex = 0;
                break;
            }
            case 5: {
                tileInfoPath = "/info_TianYiVillage.map";
                layer1Path = "/BeiBuGuanKa_1_0.map";
                layer2Path = "/BeiBuGuanKa_1_1.map";
                tilesPath = "/tiles_TianYiVillage.png";
                tileSetIndex = 0;
                break;
            }
            case 6: {
                tileInfoPath = "/info_TianYiVillage.map";
                layer1Path = "/BeiBuGuanKa_2_0.map";
                layer2Path = "/BeiBuGuanKa_2_1.map";
                tilesPath = "/tiles_TianYiVillage.png";
                tileSetIndex = 0;
                break;
            }
            case 7: {
                tileInfoPath = "/info_TianYiVillage.map";
                layer1Path = "/NanBuGuanKa_1_0.map";
                layer2Path = "/NanBuGuanKa_1_1.map";
                tilesPath = "/tiles_TianYiVillage.png";
                tileSetIndex = 0;
                break;
            }
            case 8: {
                tileInfoPath = "/info_TianYiVillage.map";
                layer1Path = "/NanBuGuanKa_2_0.map";
                layer2Path = "/NanBuGuanKa_2_1.map";
                tilesPath = "/tiles_TianYiVillage.png";
                tileSetIndex = 0;
                break;
            }
            case 9: {
                tileInfoPath = "/info_TianYiVillage.map";
                layer1Path = "/NanBuGuanKa_3_0.map";
                layer2Path = "/NanBuGuanKa_3_1.map";
                tilesPath = "/tiles_TianYiVillage.png";
                tileSetIndex = 0;
                break;
            }
            case 10: {
                tileInfoPath = "/info_TianYiVillage.map";
                layer1Path = "/YongYi_0.map";
                layer2Path = "/YongYi_1.map";
                tilesPath = "/tiles_TianYiVillage.png";
                tileSetIndex = 0;
                break;
            }
            case 11: {
                tileInfoPath = "/info_Cave.map";
                layer1Path = "/Cave_1_0.map";
                layer2Path = "/Cave_1_1.map";
                tilesPath = "/tiles_Cave.png";
                tileSetIndex = 1;
                break;
            }
            case 12: {
                tileInfoPath = "/info_Cave.map";
                layer1Path = "/Cave_2_0.map";
                layer2Path = "/Cave_2_1.map";
                tilesPath = "/tiles_Cave.png";
                tileSetIndex = 1;
                break;
            }
            case 13: {
                tileInfoPath = "/info_Cave.map";
                layer1Path = "/Cave_3_0.map";
                layer2Path = "/Cave_3_1.map";
                tilesPath = "/tiles_Cave.png";
                tileSetIndex = 1;
                break;
            }
            case 14: {
                tileInfoPath = "/info_Cave.map";
                layer1Path = "/Cave_4_0.map";
                layer2Path = "/Cave_4_1.map";
                tilesPath = "/tiles_Cave.png";
                tileSetIndex = 1;
                break;
            }
            case 15: {
                tileInfoPath = "/info_Cave.map";
                layer1Path = "/Cave_5_0.map";
                layer2Path = "/Cave_5_1.map";
                tilesPath = "/tiles_Cave.png";
                tileSetIndex = 1;
                break;
            }
            case 16: {
                tileInfoPath = "/info_Tower.map";
                layer1Path = "/Tower_1_0.map";
                layer2Path = "/Tower_1_1.map";
                tilesPath = "/tiles_Tower.png";
                tileSetIndex = 2;
                break;
            }
            case 17: {
                tileInfoPath = "/info_Tower.map";
                layer1Path = "/Tower_2_0.map";
                layer2Path = "/Tower_2_1.map";
                tilesPath = "/tiles_Tower.png";
                tileSetIndex = 2;
                break;
            }
            case 18: {
                tileInfoPath = "/info_Tower.map";
                layer1Path = "/Tower_3_0.map";
                layer2Path = "/Tower_3_1.map";
                tilesPath = "/tiles_Tower.png";
                tileSetIndex = 2;
                break;
            }
            case 19: {
                tileInfoPath = "/info_Tower.map";
                layer1Path = "/Tower_4_0.map";
                layer2Path = "/Tower_4_1.map";
                tilesPath = "/tiles_Tower.png";
                tileSetIndex = 2;
                break;
            }
            case 20: {
                tileInfoPath = "/info_Tower.map";
                layer1Path = "/Tower_5_0.map";
                layer2Path = "/Tower_5_1.map";
                tilesPath = "/tiles_Tower.png";
                tileSetIndex = 2;
                break;
            }
            case 23: {
                tileInfoPath = "/info_TianYiVillage.map";
                layer1Path = "/RiYaoGong_0.map";
                layer2Path = "/RiYaoGong_1.map";
                tilesPath = "/tiles_TianYiVillage.png";
                tileSetIndex = 0;
                break;
            }
            case 24: {
                tileInfoPath = "/info_TianYiVillage.map";
                layer1Path = "/TianYa_0.map";
                layer2Path = "/TianYa_1.map";
                tilesPath = "/tiles_TianYiVillage.png";
                tileSetIndex = 0;
                break;
            }
            case 25: {
                tileInfoPath = "/info_TianYiVillage.map";
                layer1Path = "/MaoLin_0.map";
                layer2Path = "/MaoLin_1.map";
                tilesPath = "/tiles_TianYiVillage.png";
                tileSetIndex = 0;
                break;
            }
            case 26: {
                tileInfoPath = "/info_TianYiVillage.map";
                layer1Path = "/YongYi_Left_0.map";
                layer2Path = "/YongYi_Left_1.map";
                tilesPath = "/tiles_TianYiVillage.png";
                tileSetIndex = 0;
                break;
            }
            case 27: {
                // The battle map reads MainCanvas.tileMap.mapId rather than the mapId parameter:
                // ids 11 to 15 pick the cave battle grid, 16 to 20 the tower grid, and any other
                // id the sand grid with the village tileset; no info or layer2 grid is set here.
                switch (MainCanvas.tileMap.mapId) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15: {
                        layer1Path = "/battle_Map_Cave.map";
                        tilesPath = "/tiles_Cave.png";
                        break;
                    }
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20: {
                        layer1Path = "/battle_Map_Tower.map";
                        tilesPath = "/tiles_Tower.png";
                        break;
                    }
                    default: {
                        layer1Path = "/battle_Map_Sand.map";
                        tilesPath = "/tiles_TianYiVillage.png";
                        break;
                    }
                }
                break;
            }

        }
        //加载拼块图
        tileImage = ImageLoader.loadImage(tilesPath);

        // The progress messages are shown between stages so the loading screen can report each
        // completed step.
        SceneTransition.showMessage("地图基本信息获取完毕");
        // Only maps with an info path get tileInfo; for map 27 tileInfo keeps its previous value,
        // which is null after clear().
        if (tileInfoPath != null) {
            byte rows, cols;
            DataInputStream dis = null;
            // Each grid file is two signed bytes, rows then columns, followed by rows*columns
            // bytes in row order.
            InputStream is = getClass().getResourceAsStream(tileInfoPath);
            dis = new DataInputStream(is);
            try {
                rows = dis.readByte();
                cols = dis.readByte();
                tileInfo = new byte[rows][cols];
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < cols; ++j) {
                        // Adding 127 maps a stored -127 to code 0 (empty) and -126 to code 1; the
                        // byte cast wraps any result above 127 to a negative value.
                        tileInfo[i][j] = (byte) (dis.readByte() + 127);
                    }
                }
            } catch (Exception e) {
                System.out.println("info_Array load error: " + tileInfoPath);
            } finally {
                try {
                    dis.close();
                } catch (Exception e) {
                }
            }
            SceneTransition.showMessage("拼块信息获取完毕");
        }

        {
            byte rows, cols;
            DataInputStream dis = null;
            InputStream is = getClass().getResourceAsStream(layer1Path);
            dis = new DataInputStream(is);
            try {
                rows = dis.readByte();
                cols = dis.readByte();
                // Only layer1 fixes the map size, e.g. 40 columns by 30 rows gives 640 by 480
                // pixels; the other layers are drawn over the same range.
                mapPixelWidth = cols * 16;
                mapPixelHeight = rows * 16;
                layer1 = new byte[rows][cols];
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < cols; ++j) {
                        layer1[i][j] = (byte) (dis.readByte() + 127);
                    }
                }
            } catch (Exception e) {
                // A read error is only printed, so the grid may stay partly filled with zeros and
                // loading carries on.
                System.out.println("mapArray load error: " + layer1Path);
            } finally {
                try {
                    dis.close();
                } catch (Exception e) {
                }
            }
            SceneTransition.showMessage("一层地图数据创建完毕");
        }

        if (layer2Path != null) {
            byte rows=0, cols=0;
            DataInputStream dis = null;
            InputStream is = getClass().getResourceAsStream(layer2Path);
            dis = new DataInputStream(is);
            try {
                rows = dis.readByte();
                cols = dis.readByte();
                layer2 = new byte[rows][cols];
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < cols; ++j) {
                        layer2[i][j] = (byte) (dis.readByte() + 127);
                    }
                }
            } catch (Exception e) {
                System.out.println("mapArray load error: " + layer2Path);
            } finally {
                try {
                    dis.close();
                } catch (Exception e) {
                }
            }
            SceneTransition.showMessage("二层地图数据创建完毕");
        }

        if (layer3Path != null) {
            byte rows=0, cols=0;
            DataInputStream dis = null;
            InputStream is = getClass().getResourceAsStream(layer3Path);
            dis = new DataInputStream(is);
            try {
                rows = dis.readByte();
                cols = dis.readByte();
                // Unlike the other layers, layer3 keeps the full sum, so a file byte of 127
                // becomes code 254.
                layer3 = new int[rows][cols];
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < cols; ++j) {
                        layer3[i][j] = dis.readByte() + 127;
                    }
                }
            } catch (Exception e) {
                System.out.println("mapArray load error: " + layer3Path);
            } finally {
                try {
                    dis.close();
                } catch (Exception e) {
                }
            }
            SceneTransition.showMessage("三层地图数据创建完毕");
        }

        // View size and start position are stored as given; the start position is not clamped to
        // the map until centerCamera runs.
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.cameraX = startX;
        this.cameraY = startY;
        this.scrollSpeed = scrollSpeed;

        SceneTransition.advanceProgress();
        // The world map and the battle map do not draw NPCs, so they do not need the NPC
        // animation.
        if (mapId != 1 && mapId != 27) {
            if (npcAnimation == null) {
                npcAnimation = new Animation("/npc_Tactic.ani");
            }
        }

        // Places the banner one font height above the screen, the value at which drawMapName draws
        // nothing, and aims it at y = 1.
        bannerY = -ScreenMetrics.fontHeight;
        bannerTargetY = 1;
    }

    /**
     * Drops the grids, image and NPC animation and zeroes the camera state; mapId, tileSetIndex,
     * scrollDirection and the banner fields keep their values.
     */
    public void clear() {
        this.layer1 = null;
        this.layer2 = null;
        this.layer3 = null;

        this.tileInfo = null;

        this.tileImage = null;

        this.mapPixelWidth = 0;
        this.mapPixelHeight = 0;

        this.viewWidth = 0;
        this.viewHeight = 0;
        this.cameraX = 0;
        this.cameraY = 0;
        this.scrollSpeed = 0;

        this.focusX = 0;
        this.focusY = 0;
        this.cameraFollowing = false;
        this.npcAnimation = null;
    }

    /**
     * Draws the ground layer, with extra back-buffer handling on most maps. When the buffer is in
     * use, the back buffer receives every visible tile, while other targets receive only tiles
     * outside the buffered area, and each of those is counted for recenterBackBuffer.
     */
    public void drawLayer1(Graphics g, int baseX, int baseY) {
        // The count is reset on every call, so it reflects only the current frame's draw.
        MainCanvas.tilesOutsideBuffer = 0;
        for (int j = 0; j < mapPixelHeight / 16; j++) {
            for (int i = 0; i < mapPixelWidth / 16; i++) {
                // Culling keeps tiles whose top-left corner lies from one tile before the view
                // edge up to the far edge; with cameraY 120 and viewHeight 160 that allows y from
                // 24 to 200, so rows 2 to 12 are drawn.
                if (j * 16 >= cameraY - viewHeight / 2 - 16 && j * 16 <= cameraY + viewHeight / 2
                        && i * 16 >= cameraX - viewWidth / 2 - 16
                        && i * 16 <= cameraX + viewWidth / 2) {
                    // Code 0 is empty ground, so nothing is drawn there.
                    if (layer1[j][i] != 0) {
                        // The world maps 1, 21 and 22 and the battle map 27 always take the plain
                        // drawing path below.
                        if (ScreenMetrics.useBuffer
                                && mapId != 1
                                && mapId != 21
                                && mapId != 22
                                && mapId != 27) {
                            // Drawing into the back buffer itself fills every visible tile so that
                            // later frames can copy from it.
                            if (g == MainCanvas.backBufferGraphics) {
                                g.setClip(i * 16 - cameraX + viewWidth / 2 + baseX,
                                        j * 16 - cameraY + viewHeight / 2 + baseY,
                                        16, 16);
                                if (tileImage == null) {
                                    tileImage = ImageLoader.loadImage(this.imagePath);
                                }
                                // The clip limits drawing to one 16 by 16 cell while the whole
                                // tileset is offset so that the wanted cell lands under it; for
                                // code 23 the image is shifted left and up by 32 pixels, showing
                                // cell column 2, row 2.
                                g.drawImage(tileImage, i * 16 - ((layer1[j][i] - 1) % 10) * 16 - cameraX + viewWidth / 2 + baseX,
                                        j * 16 - ((layer1[j][i] - 1) / 10) * 16 - cameraY + viewHeight / 2 + baseY,
                                        0);
                            } else if (!(j * 16 > MainCanvas.bufferCenterY - MainCanvas.backBufferHeight / 2
                                    && j * 16 < MainCanvas.bufferCenterY + MainCanvas.backBufferHeight / 2 - 16
                                    && i * 16 > MainCanvas.bufferCenterX - MainCanvas.backBufferWidth / 2
                                    && i * 16 < MainCanvas.bufferCenterX + MainCanvas.backBufferWidth / 2 - 16)) {
                                // Tiles inside the rectangle around bufferCenterX and
                                // bufferCenterY are taken as already present in the back buffer,
                                // so only tiles outside it are drawn directly here.
                                g.setClip(i * 16 - cameraX + viewWidth / 2 + baseX,
                                        j * 16 - cameraY + viewHeight / 2 + baseY,
                                        16, 16);
                                if (tileImage == null) {
                                    tileImage = ImageLoader.loadImage(this.imagePath);
                                }
                                g.drawImage(tileImage, i * 16 - ((layer1[j][i] - 1) % 10) * 16 - cameraX + viewWidth / 2 + baseX,
                                        j * 16 - ((layer1[j][i] - 1) / 10) * 16 - cameraY + viewHeight / 2 + baseY,
                                        0);
                                // Each tile drawn outside the buffer adds to the count that
                                // recenterBackBuffer compares with 120.
                                ++MainCanvas.tilesOutsideBuffer;
                            }
                        } else {
                            {
                                // Maps without buffer use draw every visible non-empty tile
                                // directly.
                                g.setClip(i * 16 - cameraX + viewWidth / 2 + baseX,
                                        j * 16 - cameraY + viewHeight / 2 + baseY,
                                        16, 16);
                                if (tileImage == null) {
                                    tileImage = ImageLoader.loadImage(this.imagePath);
                                }
                                g.drawImage(tileImage, i * 16 - ((layer1[j][i] - 1) % 10) * 16 - cameraX + viewWidth / 2 + baseX,
                                        j * 16 - ((layer1[j][i] - 1) / 10) * 16 - cameraY + viewHeight / 2 + baseY,
                                        0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the overlay layer row by row, and after each row draws the moving player figure and
     * the NPCs that stand on that row. Because of this order, overlay tiles in lower rows are
     * painted over sprites in rows above them.
     */
    public void drawLayer2(Graphics g, int baseX, int baseY) {
        for (int j = 0; j < mapPixelHeight / 16; j++) {
            for (int i = 0; i < mapPixelWidth / 16; i++) {
                if (j * 16 >= cameraY - viewHeight / 2 - 16 && j * 16 <= cameraY + viewHeight / 2
                        && i * 16 >= cameraX - viewWidth / 2 - 16
                        && i * 16 <= cameraX + viewWidth / 2) {
                    // A tile is drawn only when info has been loaded and the tile's tileInfo value
                    // is positive, so overlay cells whose info is 0 or below stay invisible.
                    if (tileInfo != null
                            && layer2[j][i] > 0
                            && tileInfo[(layer2[j][i] - 1) / 10][(layer2[j][i] - 1) % 10] > 0) {
                        g.setClip(i * 16 - cameraX + viewWidth / 2 + baseX,
                                j * 16 - cameraY + viewHeight / 2 + baseY,
                                16, 16);
                        if (tileImage == null) {
                            tileImage = ImageLoader.loadImage(this.imagePath);
                        }
                        g.drawImage(tileImage, i * 16 - ((layer2[j][i] - 1) % 10) * 16 - cameraX + viewWidth / 2 + baseX,
                                j * 16 - ((layer2[j][i] - 1) / 10) * 16 - cameraY + viewHeight / 2 + baseY,
                                0);
                        // Values above 2 draw value-2 extra cells upward: the clip rises u*16
                        // pixels while the image offset stays fixed, so each extra cell shows the
                        // tileset cell u rows above the source. A value of 4 adds two cells
                        // showing the two tileset cells above it.
                        if (tileInfo[(layer2[j][i] - 1) / 10][(layer2[j][i] - 1) % 10] > 2) {
                            for (int u = 1;
                                    u < tileInfo[(layer2[j][i] - 1) / 10][(layer2[j][i] - 1) % 10] - 1;
                                    ++u) {
                                g.setClip(i * 16 - cameraX + viewWidth / 2 + baseX,
                                        j * 16 - cameraY + viewHeight / 2 + baseY - u * 16,
                                        16, 16);
                                if (tileImage == null) {
                                    tileImage = ImageLoader.loadImage(this.imagePath);
                                }
                                g.drawImage(tileImage, i * 16 - ((layer2[j][i] - 1) % 10) * 16 - cameraX + viewWidth / 2 + baseX,
                                        j * 16 - ((layer2[j][i] - 1) / 10) * 16 - cameraY + viewHeight / 2 + baseY,
                                        0);
                            }
                        }
                    }
                }
            }

            // The world maps 1, 21 and 22 draw no player figure or NPCs in this pass.
            if (mapId != 1 && mapId != 21 && mapId != 22) {
                // The player figure is drawn in the row it occupies, right after that row's
                // overlay tiles.
                if (BattleScene.tileY == j) {
                    if (tileInfo != null) {
                        BattleScene.drawMove(g);
                    }
                }
                // The whole NPC table is scanned for every row, and entries for other maps are
                // skipped.
                for (int m = 0; m < npcSpawns.length; m++) {
                    if (npcSpawns[m][0] == mapId
                            && npcSpawns[m][3] == j) {
                        drawNpc(g, m);
                    }
                }
            }
        }
    }

    /**
     * Draws one NPC from npcSpawns at the centre of its tile if the entry is marked visible and
     * the centre passes the same cull test as the tiles. The screen position uses screenWidth and
     * screenHeight rather than the view size.
     */
    private void drawNpc(Graphics g, int index) {
        if (npcSpawns[index][5] == 1
                && npcSpawns[index][3] * 16 + 8 >= cameraY - viewHeight / 2 - 16
                && npcSpawns[index][3] * 16 + 8 <= cameraY + viewHeight / 2
                && npcSpawns[index][2] * 16 + 8 >= cameraX - viewWidth / 2 - 16
                && npcSpawns[index][2] * 16 + 8 <= cameraX + viewWidth / 2) {
            // Frames 12 and 15 both stand on tile (7,7) of map 15; saveFlag 15 is the switch
            // point, with frame 12 shown below it and frame 15 from it on.
            switch (npcSpawns[index][1]) {
                case 12: {
                    if (MainCanvas.saveFlag < 15) {
                        this.npcAnimation.setPosition(npcSpawns[index][2] * 16 + 8 - MainCanvas.tileMap.cameraX + ScreenMetrics.screenWidth / 2,
                                npcSpawns[index][3] * 16 + 8 - MainCanvas.tileMap.cameraY + ScreenMetrics.screenHeight / 2);
                        this.npcAnimation.drawFrame(g, null, npcSpawns[index][1]);
                    }
                    break;
                }
                case 15: {
                    if (MainCanvas.saveFlag >= 15) {
                        this.npcAnimation.setPosition(npcSpawns[index][2] * 16 + 8 - MainCanvas.tileMap.cameraX + ScreenMetrics.screenWidth / 2,
                                npcSpawns[index][3] * 16 + 8 - MainCanvas.tileMap.cameraY + ScreenMetrics.screenHeight / 2);
                        this.npcAnimation.drawFrame(g, null, npcSpawns[index][1]);
                    }
                    break;
                }
                default: {
                    this.npcAnimation.setPosition(npcSpawns[index][2] * 16 + 8 - MainCanvas.tileMap.cameraX + ScreenMetrics.screenWidth / 2,
                            npcSpawns[index][3] * 16 + 8 - MainCanvas.tileMap.cameraY + ScreenMetrics.screenHeight / 2);
                    this.npcAnimation.drawFrame(g, null, npcSpawns[index][1]);
                }
            }
        }
    }

    public void drawLayer3(Graphics g, int baseX, int baseY) {
        for (int j = 0; j < mapPixelHeight / 16; j++) {
            for (int i = 0; i < mapPixelWidth / 16; i++) {
                if (j * 16 >= cameraY - viewHeight / 2 - 16 && j * 16 <= cameraY + viewHeight / 2
                        && i * 16 >= cameraX - viewWidth / 2 - 16
                        && i * 16 <= cameraX + viewWidth / 2) {
                    if (layer3[j][i] != 0) {
                        g.setClip(i * 16 - cameraX + viewWidth / 2 + baseX,
                                j * 16 - cameraY + viewHeight / 2 + baseY,
                                16, 16);
                        if (tileImage == null) {
                            tileImage = ImageLoader.loadImage(this.imagePath);
                        }
                        g.drawImage(tileImage, i * 16 - ((layer3[j][i] - 1) % 10) * 16 - cameraX + viewWidth / 2 + baseX,
                                j * 16 - ((layer3[j][i] - 1) / 10) * 16 - cameraY + viewHeight / 2 + baseY,
                                0);
                    }
                }
            }
        }
    }

    /**
     * Draws the current map's name from the text table at the banner position, with a white line
     * under it between two black lines; the line length is the character count times
     * cachedCharWidth plus 2.
     */
    public void drawMapName(Graphics g) {
        // At bannerY equal to minus the font height the banner lies fully off screen, so it is
        // skipped.
        if (bannerY > -ScreenMetrics.fontHeight) {
            String name = MainCanvas.textTable.getText("map.name_" + mapId);
            MainCanvas.drawBitmapText(g, name, 10, 0, 2, bannerY, 1, 0, -ScreenMetrics.fontHeight, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, true, 0);
            // The tile passes leave a 16 by 16 clip behind, so it is widened to the full screen
            // before the lines are drawn.
            g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            g.setColor(16777215);
            g.drawLine(0, bannerY + ScreenMetrics.fontHeight, name.length() * ScreenMetrics.cachedCharWidth + 2, bannerY + ScreenMetrics.fontHeight);
            g.setColor(0);
            g.drawLine(0, bannerY + ScreenMetrics.fontHeight - 1, name.length() * ScreenMetrics.cachedCharWidth + 2, bannerY + ScreenMetrics.fontHeight - 1);
            g.drawLine(0, bannerY + ScreenMetrics.fontHeight + 1, name.length() * ScreenMetrics.cachedCharWidth + 2, bannerY + ScreenMetrics.fontHeight + 1);
        }
    }

    /**
     * Starts camera travel toward (x, y); one of the move methods in update then steps the camera
     * each frame until it arrives.
     */
    public void setCameraTarget(int x, int y) {
        cameraFollowing = true;
        focusX = x;
        focusY = y;
    }

    /**
     * Tests a pixel position: it is passable only inside the map, on a non-empty ground tile whose
     * info is exactly 1, with no NPC of this map on the tile, and with no overlay tile whose info
     * is above 1.
     */
    public boolean isWalkable(int x, int y) {
        // Positions outside the map, including negative ones, are blocked before any array is
        // indexed.
        if (x >= 0 && x < mapPixelWidth && y >= 0 && y < mapPixelHeight) {
            int tileX = x / 16;
            int tileY = y / 16;
            // Ground codes of 0, or codes that wrapped negative when loaded, are not walkable.
            if (layer1[tileY][tileX] <= 0) {
                return false;
            }
            // NPC tiles block movement even when the NPC is not drawn.
            for (int i = 0; i < npcSpawns.length; ++i) {
                if (npcSpawns[i][0] == mapId
                        && tileY == npcSpawns[i][3]
                        && tileX == npcSpawns[i][2]) {
                    return false;
                }
            }
            // Ground info of 0 or below blocks here, and the next test blocks 2 and above, so only
            // a value of exactly 1 passes.
            if (layer1[tileY][tileX] > 0
                    && tileInfo[(layer1[tileY][tileX] - 1) / 10][(layer1[tileY][tileX] - 1) % 10] <= 0) {
                return false;
            }
            if (layer1[tileY][tileX] > 0
                    && tileInfo[(layer1[tileY][tileX] - 1) / 10][(layer1[tileY][tileX] - 1) % 10] >= 2) {
                return false;
            }
            // Overlay tiles with info 0 or 1 can be walked over, while taller ones block.
            if (layer2[tileY][tileX] > 0
                    && tileInfo[(layer2[tileY][tileX] - 1) / 10][(layer2[tileY][tileX] - 1) % 10] > 1) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Per-frame map logic. The step order matters: the camera movement is applied first, then
     * centerCamera may snap the camera back to the player, and the trigger checks and buffer
     * re-centring see the final camera and player position.
     */
    public void update() {
        updateBanner();
        scrollMap();

        // Screen state 5 uses the fixed-step movement and every other state uses the halving ease.
        switch (MainCanvas.screenState) {
            case 5: {
                moveCameraLinear();
                break;
            }
            default: {
                moveCameraEased();
            }
        }

        checkBattleTrigger();

        // Outside state 5, and when no talk is running, or in state 8 while StrategyScene.state is
        // 0, the camera locks to the player, which replaces this frame's eased movement.
        if (TalkScene.mode == 0 && MainCanvas.screenState != 5 && MainCanvas.screenState != 8
                || MainCanvas.screenState == 8 && StrategyScene.state == 0) {
            centerCamera();
        }

        checkTileTriggers();
        recenterBackBuffer();
    }

    /**
     * Once a frame has drawn 120 or more ground tiles outside the buffer, this flags the back
     * buffer for redraw and moves its centre to the camera, so the next frames draw fewer tiles
     * directly.
     */
    private void recenterBackBuffer() {
        if (ScreenMetrics.useBuffer && MainCanvas.tilesOutsideBuffer >= 120) {
            MainCanvas.redrawBackBuffer = true;
            MainCanvas.bufferCenterX = MainCanvas.tileMap.cameraX;
            MainCanvas.bufferCenterY = MainCanvas.tileMap.cameraY;
        }
    }

    /**
     * Moves bannerY a sixth of the way to its target each frame, at least 1 pixel; from -16 to 1
     * the first step is 17/6 = 2, and the last steps are single pixels until it lands exactly.
     */
    private void updateBanner() {
        if (bannerY < bannerTargetY) {
            int delta = (bannerTargetY - bannerY) / 6;
            if (delta < 1) {
                delta = 1;
            }
            bannerY += delta;
        }
        if (bannerY > bannerTargetY) {
            int delta = (bannerY - bannerTargetY) / 6;
            if (delta < 1) {
                delta = 1;
            }
            bannerY -= delta;
        }
    }

    /**
     * Rolls for a random battle on maps whose tileActions column 0 is not -1, while
     * BattleScene.actionState is 1 to 4.
     */
    private void checkBattleTrigger() {
        if (tileActions[mapId][0] != -1) {
            switch (BattleScene.actionState) {
                case 1:
                case 2:
                case 3:
                case 4: {
                    // A battle needs the player to be more than 80 pixels (approximate distance)
                    // from the last battle spot and a roll below half the configured rate; with
                    // balance.battleRate 20 the roll must be below 10.
                    if (MainCanvas.approximateDistance(PlayScene.lastBattlePos[0], PlayScene.lastBattlePos[1],
                            BattleScene.pixelX, BattleScene.pixelY) > 80
                            && MainCanvas.randomInt(0, 99) < MainCanvas.textTableC.getInt("balance.battleRate") / 2) {
                        System.out.println("tacticRes.last_Battle_Pos = " + PlayScene.lastBattlePos[0]
                                + "," + PlayScene.lastBattlePos[1]);
                        System.out.println("playerSprite.Pos = " + BattleScene.pixelX + ","
                                + BattleScene.pixelY);
                        // Storing the new spot makes the next battle wait until the player has
                        // moved 80 pixels away again.
                        PlayScene.lastBattlePos[0] = BattleScene.pixelX;
                        PlayScene.lastBattlePos[1] = BattleScene.pixelY;
                        SceneTransition.startTransition(9, mapId, 6, 0);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Starts a scene transition when the player's tile is a trigger. The world map looks its tile
     * up in triggerTable; other maps compare the overlay code under the player with the four
     * tileCodes of their tileset, and at most one transition is started per frame.
     */
    private void checkTileTriggers() {
        switch (mapId) {
            case 1: {
                int i = 0;
                while (i < triggerTable.length) {
                    // The first matching entry starts the transition and returns, so any later
                    // entries for the same tile are never reached.
                    switch (triggerTable[i][2]) {
                        // Target 11 is gated: before saveFlag 14 its tile does nothing and the
                        // scan continues.
                        case 11: {
                            if (MainCanvas.saveFlag >= 14
                                    && BattleScene.tileX == triggerTable[i][0]
                                    && BattleScene.tileY == triggerTable[i][1]) {
                                SceneTransition.startTransition(MainCanvas.screenState, mapId, 9, triggerTable[i][2]);
                                return;
                            }
                            break;
                        }
                        default: {
                            if (BattleScene.tileX == triggerTable[i][0]
                                    && BattleScene.tileY == triggerTable[i][1]) {
                                SceneTransition.startTransition(MainCanvas.screenState, mapId, 9, triggerTable[i][2]);
                                return;
                            }
                        }
                    }

                    ++i;
                }
                break;
            }
            default: {
                // The overlay grid is indexed directly by the player's tile, so that tile must lie
                // inside the map.
                if (layer2[BattleScene.tileY][BattleScene.tileX] == tileCodes[tileSetIndex][0]) {
                    // Example: map 3's row ends with 0, 0, 1, 4, so on the village tileset code
                    // 113 or 120 does nothing, 125 starts (9, 3, 8, 1), and 126 starts a
                    // transition with target 4 and extra 9.
                    switch (tileActions[MainCanvas.tileMap.mapId][5]) {
                        case 0: {
                            return;
                        }
                        case 1: {
                            SceneTransition.startTransition(9, mapId, 8, 1);
                            return;
                        }
                        default: {
                            // Map 16 needs saveFlag 20 for any door, and map 19 sends the player
                            // to state 11 with PurchaseScreen set to step 9 until flagH is set.
                            if (mapId == 16) {
                                if (MainCanvas.saveFlag >= 20) {
                                    SceneTransition.startTransitionWithExtra(9, mapId, 9, tileActions[MainCanvas.tileMap.mapId][5], 6);
                                }
                            } else if (mapId == 19) {
                                if (MainCanvas.flagH) {
                                    SceneTransition.startTransitionWithExtra(9, mapId, 9, tileActions[MainCanvas.tileMap.mapId][5], 6);
                                } else {
                                    SceneTransition.startTransition(9, MainCanvas.tileMap.mapId, 11, 0);
                                    PurchaseScreen.state = 9;
                                    PurchaseScreen.passportStep = 0;
                                }
                            } else {
                                SceneTransition.startTransitionWithExtra(9, mapId, 9, tileActions[MainCanvas.tileMap.mapId][5], 6);
                            }
                            return;
                        }
                    }
                }

                if (layer2[BattleScene.tileY][BattleScene.tileX] == tileCodes[tileSetIndex][1]) {
                    switch (tileActions[MainCanvas.tileMap.mapId][6]) {
                        case 0: {
                            return;
                        }
                        case 1: {
                            SceneTransition.startTransition(9, mapId, 8, 1);
                            return;
                        }
                        default: {
                            // Map 8 needs saveFlag 12, then either moves on if flagE is set or
                            // opens state 11 with PurchaseScreen state 7.
                            if (mapId == 8) {
                                if (MainCanvas.saveFlag >= 12) {
                                    if (MainCanvas.flagE) {
                                        SceneTransition.startTransitionWithExtra(9, mapId, 9, tileActions[MainCanvas.tileMap.mapId][6], 8);
                                    } else {
                                        SceneTransition.startTransition(9, MainCanvas.tileMap.mapId, 11, 0);
                                        PurchaseScreen.setState((byte) 7);
                                    }
                                }
                            } else if (mapId == 16) {
                                if (MainCanvas.saveFlag >= 20) {
                                    SceneTransition.startTransitionWithExtra(9, mapId, 9, tileActions[MainCanvas.tileMap.mapId][6], 8);
                                }
                            } else {
                                SceneTransition.startTransitionWithExtra(9, mapId, 9, tileActions[MainCanvas.tileMap.mapId][6], 8);
                            }
                            return;
                        }
                    }
                }

                if (layer2[BattleScene.tileY][BattleScene.tileX] == tileCodes[tileSetIndex][2]) {
                    switch (tileActions[MainCanvas.tileMap.mapId][7]) {
                        case 0: {
                            return;
                        }
                        case 1: {
                            SceneTransition.startTransition(9, mapId, 8, 1);
                            return;
                        }
                        default: {
                            // Map 10 needs saveFlag 18, then either moves on if flagF is set or
                            // opens state 11 with PurchaseScreen state 8.
                            if (mapId == 10) {
                                if (MainCanvas.saveFlag >= 18) {
                                    if (MainCanvas.flagF) {
                                        SceneTransition.startTransitionWithExtra(9, mapId, 9, tileActions[MainCanvas.tileMap.mapId][7], 7);
                                    } else {
                                        SceneTransition.startTransition(9, MainCanvas.tileMap.mapId, 11, 0);
                                        PurchaseScreen.setState((byte) 8);
                                    }
                                }
                            } else if (mapId == 16) {
                                if (MainCanvas.saveFlag >= 20) {
                                    SceneTransition.startTransitionWithExtra(9, mapId, 9, tileActions[MainCanvas.tileMap.mapId][7], 7);
                                }
                            } else {
                                SceneTransition.startTransitionWithExtra(9, mapId, 9, tileActions[MainCanvas.tileMap.mapId][7], 7);
                            }
                            return;
                        }
                    }
                }

                if (layer2[BattleScene.tileY][BattleScene.tileX] == tileCodes[tileSetIndex][3]) {
                    switch (tileActions[MainCanvas.tileMap.mapId][8]) {
                        case 0: {
                            return;
                        }
                        case 1: {
                            SceneTransition.startTransition(9, mapId, 8, 1);
                            return;
                        }
                        default: {
                            if (mapId == 16) {
                                if (MainCanvas.saveFlag >= 20) {
                                    SceneTransition.startTransitionWithExtra(9, mapId, 9, tileActions[MainCanvas.tileMap.mapId][8], 9);
                                }
                            } else {
                                SceneTransition.startTransitionWithExtra(9, mapId, 9, tileActions[MainCanvas.tileMap.mapId][8], 9);
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the camera to the player's pixel position, clamped so that the view never shows past
     * the map edge.
     */
    public void centerCamera() {
        // Each axis is clamped to the range from half the view to the map size minus half the
        // view; with viewWidth 176 and a 640-pixel map that is 88 to 552, so a player at x 40
        // gives cameraX 88.
        if (BattleScene.pixelX < viewWidth / 2) {
            cameraX = viewWidth / 2;
        } else if (BattleScene.pixelX > mapPixelWidth - viewWidth / 2) {
            cameraX = mapPixelWidth - viewWidth / 2;
        } else {
            cameraX = BattleScene.pixelX;
        }

        if (BattleScene.pixelY < viewHeight / 2) {
            cameraY = viewHeight / 2;
        } else if (BattleScene.pixelY > mapPixelHeight - viewHeight / 2) {
            cameraY = mapPixelHeight - viewHeight / 2;
        } else {
            cameraY = BattleScene.pixelY;
        }
    }

    /**
     * Moves the camera scrollSpeed pixels per axis each frame; a fixed step may jump over the
     * goal, so travel ends when both axes are within 4 pixels of it rather than exactly on it.
     */
    private void moveCameraLinear() {
        if (cameraFollowing) {
            if (cameraX < focusX) {
                cameraX += scrollSpeed;
            }
            if (cameraX > focusX) {
                cameraX -= scrollSpeed;
            }
            if (cameraY < focusY) {
                cameraY += scrollSpeed;
            }
            if (cameraY > focusY) {
                cameraY -= scrollSpeed;
            }
            if (cameraY > focusY - 4 && cameraY < focusY + 4
                    && cameraX > focusX - 4 && cameraX < focusX + 4) {
                cameraFollowing = false;
            }
        }
    }

    /**
     * Moves each axis half the remaining distance per frame, at least 1 pixel, so it lands
     * exactly; from 0 toward 10 cameraX goes 5, 7, 8, 9, 10.
     */
    private void moveCameraEased() {
        if (cameraFollowing) {
            if (cameraX < focusX) {
                int delta = (focusX - cameraX) / 2;
                if (delta < 1) {
                    delta = 1;
                }
                cameraX += delta;
            }
            if (cameraX > focusX) {
                int delta = (cameraX - focusX) / 2;
                if (delta < 1) {
                    delta = 1;
                }
                cameraX -= delta;
            }
            if (cameraY < focusY) {
                int delta = (focusY - cameraY) / 2;
                if (delta < 1) {
                    delta = 1;
                }
                cameraY += delta;
            }
            if (cameraY > focusY) {
                int delta = (cameraY - focusY) / 2;
                if (delta < 1) {
                    delta = 1;
                }
                cameraY -= delta;
            }
            // Following stops only when both axes have reached the goal.
            if (cameraX == focusX && cameraY == focusY) {
                cameraFollowing = false;
            }
        }
    }

    /**
     * Scrolls the camera by scrollSpeed in scrollDirection, moving only while the step keeps the
     * view inside the map.
     */
    private void scrollMap() {
        switch (scrollDirection) {
            case 1: {
                // Strict comparisons stop scrolling before the edge: with viewHeight 160 and
                // scrollSpeed 4, cameraY stops falling at 84, since 84 is not greater than 84.
                if (cameraY > scrollSpeed + viewHeight / 2) {
                    cameraY -= scrollSpeed;
                }
                break;
            }
            case 2: {
                if (cameraX > scrollSpeed + viewWidth / 2) {
                    cameraX -= scrollSpeed;
                }
                break;
            }
            case 3: {
                if (cameraY < mapPixelHeight - viewHeight / 2 - scrollSpeed) {
                    cameraY += scrollSpeed;
                }
                break;
            }
            case 4: {
                if (cameraX < mapPixelWidth - viewWidth / 2 - scrollSpeed) {
                    cameraX += scrollSpeed;
                }
            }
        }
    }
}
