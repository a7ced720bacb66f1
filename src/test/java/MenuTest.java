/*
 * Drives the main menu with Emu key presses and checks the static state of MainMenu and MainCanvas
 * after each step. The tests depend on one another: e_continueSavedSlot writes slot 1,
 * f_newGameIntoOccupiedSlotAsks expects that slot filled, and z_exitEndsMidlet must run last
 * because it stops the game thread. choose and saveAndQuit turn a target entry into a count of key
 * presses from the current private cursor, so they work wherever a cursor was left.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The player's jobs on the main menu; the methods share one game and run in name order (exit last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    private static int get(Class c, String name) {
        return Emu.field(c, name);
    }

    /** Moves the main-menu cursor to the item (1 new game .. 6 exit) and presses FIRE. */
    private static void choose(int item) {
        // DOWN presses needed to reach item from menuIndex going forward on a ring of six; adding
        // 6 keeps the left operand of % non-negative. Example: menuIndex 4 and item 2 give (2 - 4
        // + 6) % 6 = 4 presses.
        Emu.keys(Emu.DOWN, (item - get(MainMenu.class, "menuIndex") + 6) % 6);
        Emu.key(Emu.FIRE);
        assertEquals(item, MainMenu.menuState);
    }

    /** On the map: ends any open talk, opens the status screen, and picks "save and back to menu". */
    private static void saveAndQuit() {
        Emu.endTalk();
        Emu.key(Emu.SOFT_LEFT);
        Emu.waitScreen(7, 20000);
        Emu.key(Emu.LEFT);                                   // tab 0 -> 5: system page
        // Presses that bring systemCursor to entry 4 on a ring of five, e.g. a cursor at 1 gives
        // (4 - 1 + 5) % 5 = 3.
        Emu.keys(Emu.DOWN, (4 - get(StatusScreen.class, "systemCursor") + 5) % 5);
        Emu.key(Emu.FIRE);
        // Screen 2 is the main menu, the last state the startup test expects.
        Emu.waitScreen(2, 20000);
    }

    @Test
    public void a_startShowsSplashThenMenu() {
        final Vector seen = new Vector();
        // The watcher starts before Emu.start so the splash states are sampled as they happen; it
        // records a state only when it differs from the last one, so the list holds the order of
        // screens, not how long each lasted.
        Thread watch = new Thread(() -> {
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end && !seen.contains(new Integer(2))) {
                if (gameMIDlet.gameCanvas != null) {
                    Integer s = new Integer(MainCanvas.screenState);
                    if (seen.isEmpty() || !seen.lastElement().equals(s)) seen.addElement(s);
                }
                Emu.sleep(5);
            }
        });
        // Daemon, so a watcher still polling cannot keep the JVM alive.
        watch.setDaemon(true);
        watch.start();
        Emu.start();
        Emu.waitFor("watcher", () -> seen.contains(new Integer(2)), 5000);
        assertEquals("[0, 1, 2]", seen.toString());
        assertEquals(0, MainMenu.menuState);
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void b_helpPages() {
        Emu.start();
        choose(3);
        assertEquals(0, MainMenu.helpPage);
        assertEquals(4, MainMenu.helpPageCount);              // help.sum in system.txt
        Emu.key(Emu.LEFT);
        assertEquals(0, MainMenu.helpPage);
        Emu.keys(Emu.RIGHT, 2);
        assertEquals(2, MainMenu.helpPage);
        Emu.keys(Emu.RIGHT, 3);
        assertEquals(3, MainMenu.helpPage);
        Emu.key(Emu.LEFT);
        assertEquals(2, MainMenu.helpPage);
        Emu.key(Emu.SOFT_RIGHT);
        assertEquals(0, MainMenu.menuState);
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void c_aboutOpensAndReturns() {
        Emu.start();
        choose(5);
        Emu.key(Emu.SOFT_RIGHT);
        assertEquals(0, MainMenu.menuState);
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void d_soundSettingKeptAcrossStarts() {
        Emu.start();
        choose(4);
        Emu.key(Emu.RIGHT);
        assertFalse(MainCanvas.soundEnabled);
        Emu.key(Emu.FIRE);                                   // confirm: saved
        assertEquals(0, MainMenu.menuState);
        // Overwriting the flag before initMenu shows the value came from the stored record, not
        // from memory.
        MainCanvas.soundEnabled = true;
        MainMenu.initMenu();                                 // what a start runs on entering the menu
        assertFalse(MainCanvas.soundEnabled);

        choose(4);
        Emu.key(Emu.LEFT);
        assertTrue(MainCanvas.soundEnabled);
        Emu.key(Emu.SOFT_RIGHT);                             // leaving by soft key saves too
        assertEquals(0, MainMenu.menuState);
        MainCanvas.soundEnabled = false;
        MainMenu.initMenu();
        assertTrue(MainCanvas.soundEnabled);
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void e_continueSavedSlot() {
        Emu.start();
        choose(1);
        Emu.key(Emu.FIRE);                                   // slot 1, empty
        Emu.waitScreen(5, 20000);
        Emu.key(Emu.FIRE);
        Emu.waitScreen(9, 30000);
        // Remembered so the check after loading proves the saved record brings the map back.
        int map = MainCanvas.tileMap.mapId;
        saveAndQuit();
        assertEquals(1, MainMenu.heroStats[0][0]);            // level 1 shown in the list
        assertEquals(map, MainMenu.heroStats[0][11]);
        assertEquals(0, MainMenu.heroStats[1][0]);            // slot 2 still empty

        MainCanvas.tileMap.mapId = 0;                     // forget what is in memory
        // Level 50 must likewise be replaced by the saved level 1.
        BattleScene.level = 50;
        choose(2);
        Emu.key(Emu.FIRE);                                   // slot 1
        Emu.waitScreen(9, 30000);
        assertEquals(1, MainCanvas.saveSlot);
        assertEquals(map, MainCanvas.tileMap.mapId);
        assertEquals(1, BattleScene.level);
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void f_newGameIntoOccupiedSlotAsks() {
        Emu.start();
        // If the game is still on the map (screen 9), saving first returns to the menu with slot 1
        // written.
        if (MainCanvas.screenState == 9) saveAndQuit();
        assertTrue(MainMenu.heroStats[0][0] != 0);
        choose(1);
        assertEquals(0, get(MainMenu.class, "newGameSlot"));
        Emu.key(Emu.FIRE);
        // FIRE on an occupied slot opens a question instead of starting a game.
        assertEquals(1, get(MainMenu.class, "subState"));
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);                                   // wraps back to "cancel"
        Emu.key(Emu.FIRE);
        assertEquals(0, get(MainMenu.class, "subState"));
        Emu.key(Emu.FIRE);                                   // asks again; right soft key also backs out
        Emu.key(Emu.SOFT_RIGHT);
        assertEquals(0, get(MainMenu.class, "subState"));
        // Half a second later screen 2 is still shown, so neither cancel started a new game.
        Emu.sleep(500);
        assertEquals(2, MainCanvas.screenState);
        Emu.key(Emu.SOFT_RIGHT);
        assertEquals(0, MainMenu.menuState);
        // Clearing the shown level and reloading it proves the slot record itself survived both
        // cancels.
        MainMenu.heroStats[0][0] = 0;
        MainCanvas.loadSlotStatus(1);
        assertEquals(1, MainMenu.heroStats[0][0]);            // the record is still there
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void z_exitEndsMidlet() throws Exception {
        Emu.start();
        // Taken before exiting, because exiting sets MainCanvas.gameThread to null, as asserted
        // below.
        Thread loop = MainCanvas.gameThread;
        choose(6);
        Emu.waitFor("exit", () -> gameMIDlet.exitRequested, 20000);
        loop.join(10000);
        assertFalse(loop.isAlive());
        assertNull(MainCanvas.gameThread);
        assertTrue(Emu.errors.isEmpty());
    }
}
