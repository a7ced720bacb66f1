import java.lang.reflect.Field;
import java.util.Random;
import java.util.Vector;

/** Starts gameMIDlet in-process in MicroEmulator's headless device and drives it with key presses. */
final class Emu {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * Filled from whichever thread fails; Vector's own locking lets the test thread read it.
     */
    static final Vector errors = new Vector();
    private static boolean started;

    interface Condition { boolean holds(); }

    /** Starts the MIDlet once per JVM (each test class runs in its own JVM) and waits for the main menu. */
    static synchronized void start() {
        if (started) return;
        started = true;
        // Set before the emulator thread starts, so exceptions on game threads land in errors,
        // which every test checks.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { errors.addElement(e); e.printStackTrace(); });
        Thread emu = new Thread(() -> org.microemu.app.Headless.main(new String[] {
            "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "gameMIDlet"}));
        // A daemon thread lets the JVM exit when the tests are done.
        emu.setDaemon(true);
        emu.start();
        waitScreen(2, 30000);
    }

    /** Presses and releases a key as the device does, then lets the game run a few ticks. */
    static void key(int code) {
        gameMIDlet.gameCanvas.keyPressed(code);
        // The pauses let the game loop see the press before the release.
        sleep(120);
        gameMIDlet.gameCanvas.keyReleased(code);
        sleep(180);
    }

    static void keys(int code, int times) {
        for (int i = 0; i < times; i++) key(code);
    }

    /** Holds a direction key for the given time (walking). */
    static void hold(int code, long ms) {
        gameMIDlet.gameCanvas.keyPressed(code);
        sleep(ms);
        gameMIDlet.gameCanvas.keyReleased(code);
        sleep(200);
    }

    /** Waits until the screen is shown and its transition has finished. */
    static void waitScreen(int screen, long ms) {
        waitFor("screen " + screen, () -> MainCanvas.screenState == screen && SceneTransition.phase == 0, ms);
    }

    static void waitFor(String what, Condition c, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screen " + MainCanvas.screenState + ")");
            }
            sleep(50);
        }
    }

    /** Reads a private static int or byte field of a game class. */
    static int field(Class c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            // Number covers both int and byte fields.
            return ((Number) f.get(null)).intValue();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** While set, every MainCanvas.randomInt(i, j) answers roll % (j - i + 1) + i. */
    static volatile int roll;

    static void fixRandom(int r) {
        roll = r;
        try {
            Field f = MainCanvas.class.getDeclaredField("random");
            f.setAccessible(true);
            // The Fixed instance is installed once; later calls only change roll, which is
            // volatile so the game thread sees it at once.
            if (!(f.get(null) instanceof Fixed)) f.set(null, new Fixed());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static final class Fixed extends Random {
        /**
         * Only nextInt() is fixed; other Random methods still draw real values.
         */
        public int nextInt() { return roll; }
    }

    /** Turns the pages of an open talk until it ends. */
    static void endTalk() {
        waitFor("talk closed", () -> {
            // FIRE is pressed only while a page is shown; mode 2 waits for the game to run
            // finishTalk.
            if (TalkScene.mode == 1) key(FIRE);
            return TalkScene.mode == 0;
        }, 20000);
    }

    static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    /** Main menu → new game in slot 1 → intro roll → village, with talk 1 open. */
    static void newGame() {
        start();
        key(FIRE);                       // menu item 1: new game
        key(FIRE);                       // slot 1 (empty)
        waitScreen(5, 20000);
        key(FIRE);                       // skip the intro roll
        waitScreen(9, 30000);
    }
}
