/*
 * Plays one game in MicroEmulator through the village, the world map and the gated exits. The
 * tests run in name order, and each one starts where the previous one left the player, map and
 * story step. The helpers place the player by writing the BattleScene position fields directly,
 * hold keys until a condition holds, and follow exits to the map they open. worldSplitByGates
 * flood-fills the world's walkable tiles to show that each region can only be left through its
 * triggers. Each test ends by checking that no thread threw.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Field and world maps: new game, talks, walking, exits, pause, and the exits gated by story step and passport. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FieldTest {

    /** Holds a direction key until the condition holds, then releases it. */
    private static void walk(int key, String what, Emu.Condition c) {
        gameMIDlet.gameCanvas.keyPressed(key);
        try {
            Emu.waitFor(what, c, 20000);
        } finally {
            // The release sits in finally so that a timeout does not leave a key held down for the
            // tests that follow.
            gameMIDlet.gameCanvas.keyReleased(key);
        }
        Emu.sleep(200);
    }

    /** Puts the player, standing, at the centre of a tile of the current map. */
    private static void place(int tx, int ty) {
        // A tile is 16 pixels wide, so the centre of tile (26,9) is pixel (424,152). Both the
        // pixel and the tile fields are written so they agree.
        BattleScene.pixelX = tx * 16 + 8;
        BattleScene.pixelY = ty * 16 + 8;
        BattleScene.tileX = tx;
        BattleScene.tileY = ty;
        // The pause gives the game loop time to pick up the new position before any key is
        // pressed.
        Emu.sleep(300);
    }

    /** Walks from (tx,ty) with the key onto the next tile and waits for the map that opens. */
    private static void exitTo(int tx, int ty, int key, int screen, int map) {
        place(tx, ty);
        // The key is held until the screen is neither the field map (9) nor the world map (8),
        // which shows that leaving has begun even when the target has the same screen number.
        walk(key, "leaving the map", () -> MainCanvas.screenState != 9 && MainCanvas.screenState != 8);
        Emu.waitScreen(screen, 30000);
        assertEquals(map, MainCanvas.tileMap.mapId);
    }

    private static void stays(int screen, int map) {
        // Waits long enough for a step onto a shut exit to have taken effect, then checks that the
        // screen and map did not change.
        Emu.sleep(700);
        assertEquals(screen, MainCanvas.screenState);
        assertEquals(map, MainCanvas.tileMap.mapId);
    }

    /** Which part of the world a tile is in: A the village side, B behind map 8 → 9, C behind map 10 → 26. */
    private static char part(int x, int y) {
        // Tiles with x at most 32 are C. East of that, rows 17 and below are B and rows up to 15
        // are A. For example, (37,17) is B, (38,12) is A and (28,15) is C. Row 16 east of column
        // 32 gives '?', so reaching it fails the assertion.
        return x <= 32 ? 'C' : y >= 17 ? 'B' : y <= 15 ? 'A' : '?';
    }

    private static boolean trigger(int x, int y) {
        // A linear search over the rows of triggerTable, with column 0 as x and column 1 as y.
        for (int i = 0; i < TileMap.triggerTable.length; i++) {
            if (TileMap.triggerTable[i][0] == x && TileMap.triggerTable[i][1] == y) return true;
        }
        return false;
    }

    /** Triggers and arrivals are walkable; a walk over the world's walkable tiles from each arrival point, never onto a
     *  trigger, stays in the arrival's part. */
    private static void worldSplitByGates() {
        TileMap world = MainCanvas.tileMap;
        int[][] arrivals = {{39, 8}, {38, 12}, {38, 7}, {37, 14}, {36, 14}, {37, 17}, {35, 19}, {35, 18},
                            {47, 20}, {46, 22}, {28, 15}, {32, 19}};
        for (int i = 0; i < TileMap.triggerTable.length; i++) {
            assertTrue(world.isWalkable(TileMap.triggerTable[i][0] * 16 + 8, TileMap.triggerTable[i][1] * 16 + 8));
        }
        for (int a = 0; a < arrivals.length; a++) {
            assertTrue(world.isWalkable(arrivals[a][0] * 16 + 8, arrivals[a][1] * 16 + 8));
            char home = part(arrivals[a][0], arrivals[a][1]);
            // The array is indexed [row][column] and sized from the map's pixel dimensions divided
            // by 16.
            boolean[][] seen = new boolean[world.mapPixelHeight / 16][world.mapPixelWidth / 16];
            java.util.Stack todo = new java.util.Stack();
            todo.push(arrivals[a]);
            while (!todo.isEmpty()) {
                int[] t = (int[]) todo.pop();
                int x = t[0], y = t[1];
                // Triggers stop the fill because stepping on one leaves the world. Without the
                // seen check, the fill would push the same tiles again and again.
                if (!world.isWalkable(x * 16 + 8, y * 16 + 8) || seen[y][x] || trigger(x, y)) continue;
                seen[y][x] = true;
                // Any reachable tile in another part fails the test, and the message names the
                // tile and the arrival's part.
                assertEquals("(" + x + "," + y + ") from " + home, home, part(x, y));
                todo.push(new int[] {x + 1, y});
                todo.push(new int[] {x - 1, y});
                todo.push(new int[] {x, y + 1});
                todo.push(new int[] {x, y - 1});
            }
        }
    }

    @Test
    public void test1NewGameOpensVillageWithFirstTalk() {
        // A new game opens the village (map 2) with the player at (24,9) and story talk 1 open.
        // startTalk sets saveFlag to 1, and ending the talk raises it to 2.
        Emu.newGame();
        assertEquals(2, MainCanvas.tileMap.mapId);
        assertEquals(24, BattleScene.tileX);
        assertEquals(9, BattleScene.tileY);
        assertEquals(1, TalkScene.mode);
        assertEquals(1, MainCanvas.saveFlag);
        Emu.endTalk();
        assertEquals(2, MainCanvas.saveFlag);
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void test2TalkToChatAndStoryNpc() {
        // A chat NPC's talk leaves saveFlag unchanged.
        place(26, 9);                                                      // below the chat NPC at (26,8)
        Emu.key(Emu.FIRE);
        assertEquals(1, TalkScene.mode);
        Emu.endTalk();
        assertEquals(2, MainCanvas.saveFlag);

        // HP and MP are drained so the restore can be checked. The player's arrival at tileX 12 is
        // the sign that the rest transition has moved the player.
        BattleScene.hp = 1;                                                // hurt: the chief's chat is the rest
        BattleScene.mp = 0;
        place(25, 8);                                                      // below the chief at (25,7)
        Emu.key(Emu.FIRE);
        Emu.endTalk();
        Emu.waitFor("rested", () -> BattleScene.tileX == 12, 20000);
        Emu.waitScreen(9, 30000);
        assertEquals(10, BattleScene.tileY);
        assertEquals(BattleScene.maxHp + BattleScene.hpBonus, BattleScene.hp);
        assertEquals(BattleScene.maxMp + BattleScene.mpBonus, BattleScene.mp);

        // With saveFlag 4 the NPC opens story talk 5. startTalk writes 5, and ending the talk
        // writes 6 and resets the pet, so its maxHp becomes positive.
        MainCanvas.saveFlag = 4;
        assertEquals(0, BattleState.maxHp);
        place(25, 8);                                                      // below the story NPC at (25,7)
        Emu.key(Emu.FIRE);
        assertEquals(5, MainCanvas.saveFlag);
        Emu.endTalk();
        assertEquals(6, MainCanvas.saveFlag);
        assertTrue(BattleState.maxHp > 0);
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void test3WalkStopsAtNpcAndWallAndLeavesByExit() {
        int x = BattleScene.pixelX;
        // Walking left stops at tile 22 beside the NPC on tile 21. Holding the key for 600 ms more
        // shows the player stays blocked.
        walk(Emu.LEFT, "NPC at (21,8)", () -> BattleScene.tileX == 22);
        assertTrue(BattleScene.pixelX < x);
        Emu.hold(Emu.LEFT, 600);
        assertEquals(22, BattleScene.tileX);

        walk(Emu.UP, "wall at row 0", () -> BattleScene.tileY == 1);
        Emu.hold(Emu.UP, 600);
        assertEquals(1, BattleScene.tileY);

        // Stepping left off (2,10) leaves the village for the world map (map 1, screen 8).
        exitTo(2, 10, Emu.LEFT, 8, 1);                                    // village west exit → world
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void test4HideNotifyPausesAndFireResumes() {
        int y0 = BattleScene.pixelY;
        // The key stays pressed through the pause, so walking must stop on hideNotify and carry on
        // by itself after FIRE resumes.
        gameMIDlet.gameCanvas.keyPressed(Emu.UP);
        Emu.waitFor("walking", () -> BattleScene.pixelY < y0, 5000);
        MainCanvas.instance.hideNotify();
        assertTrue(MainCanvas.paused);
        Emu.sleep(200);
        int y1 = BattleScene.pixelY;
        Emu.sleep(600);
        assertEquals(y1, BattleScene.pixelY);
        Emu.key(Emu.FIRE);
        assertFalse(MainCanvas.paused);
        Emu.waitFor("walking again", () -> BattleScene.pixelY < y1, 5000);
        gameMIDlet.gameCanvas.keyReleased(Emu.UP);
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void test5WorldMapWatchModeAndAreaTrigger() {
        Emu.sleep(300);
        // SOFT_RIGHT turns on the world map's watch mode (state 2). While it is on, direction keys
        // move the camera and not the player. A second SOFT_RIGHT brings the camera back.
        Emu.key(Emu.SOFT_RIGHT);
        assertEquals(2, StrategyScene.state);
        int cx = MainCanvas.tileMap.cameraX, px = BattleScene.pixelX;
        Emu.hold(Emu.LEFT, 500);
        assertTrue(MainCanvas.tileMap.cameraX < cx);
        assertEquals(px, BattleScene.pixelX);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitFor("camera back", () -> StrategyScene.state == 0, 10000);
        assertEquals(cx, MainCanvas.tileMap.cameraX);

        // The walk continues from wherever the player stands down to trigger (39,12), which opens
        // map 3.
        walk(Emu.DOWN, "trigger (39,12)", () -> MainCanvas.screenState != 8);
        Emu.waitScreen(9, 30000);
        assertEquals(3, MainCanvas.tileMap.mapId);
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void test6ExitsGatedByStoryStepAndPassport() throws Exception {
        Emu.fixRandom(99);                                        // no random battles on the way
        exitTo(1, 5, Emu.LEFT, 8, 1);                             // map 3 → world (38,12)
        worldSplitByGates();                                      // no way round the gates below
        // Trigger (35,17) needs story step 14. At step 6, stepping onto it keeps the player on the
        // world map.
        place(35, 18);                                            // world trigger to map 11 needs step 14
        walk(Emu.UP, "on (35,17)", () -> BattleScene.tileY == 17);
        stays(8, 1);
        exitTo(37, 17, Emu.UP, 9, 9);                             // world → map 9 (23,30)
        exitTo(28, 1, Emu.UP, 9, 8);                              // map 9 → map 8 (8,22)

        walk(Emu.DOWN, "on the south exit", () -> BattleScene.tileY == 23);
        stays(9, 8);                                              // step 6 < 12: shut
        // At step 12 without the passport flag, the south exit opens the shop (screen 11, state
        // 7). Cancelling puts the player back on row 22, and with flagE set the same exit opens
        // map 9.
        MainCanvas.saveFlag = 12;                                 // no passport: the shop offers one
        Emu.waitScreen(11, 30000);
        assertEquals(7, PurchaseScreen.state);
        Emu.key(Emu.SOFT_RIGHT);                                  // cancel
        Emu.waitScreen(9, 30000);
        assertEquals(8, MainCanvas.tileMap.mapId);
        assertEquals(22, BattleScene.tileY);
        MainCanvas.flagE = true;
        walk(Emu.DOWN, "leaving map 8", () -> MainCanvas.screenState != 9);
        Emu.waitScreen(9, 30000);
        assertEquals(9, MainCanvas.tileMap.mapId);

        exitTo(23, 30, Emu.DOWN, 8, 1);                           // map 9 → world (37,17)
        // Raising the step to 14 opens trigger (35,17), which was shut earlier in this test.
        MainCanvas.saveFlag = 14;
        exitTo(36, 17, Emu.LEFT, 9, 11);                          // trigger (35,17) opens at 14
        exitTo(22, 11, Emu.RIGHT, 8, 1);                          // map 11 → world
        exitTo(28, 14, Emu.LEFT, 9, 16);                          // world → map 16

        // The north exit on row 0 stays shut below step 20. The player then stands still on it,
        // and setting saveFlag to 20 makes map 18 open with no further key press.
        place(11, 1);
        walk(Emu.UP, "on the north exit", () -> BattleScene.tileY == 0);
        stays(9, 16);                                             // step 14 < 20: shut
        MainCanvas.saveFlag = 20;
        Emu.waitFor("map 18", () -> MainCanvas.tileMap.mapId == 18, 30000);
        Emu.waitScreen(9, 30000);
        assertTrue(Emu.errors.isEmpty());
    }
}
