/*
 * Moves the game between screens in three phases advanced by update and drawn by paint: a black
 * band grows from the middle over the old screen, then the old screen is unloaded and the new one
 * entered while a progress bar fills, then the band shrinks over the new screen. startTransition
 * records the source and target screen codes and their parameters and sets MainCanvas.screenState
 * to 1; once the band has opened, screenState becomes the target code. Scene loaders call
 * advanceProgress so the bar repaints while they run.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SceneTransition {
    public static SceneTransition instance;
    public static int previousScreen;
    public static int nextScreen;
    private static int fadeAmount;
    /**
     * Band growth per update, a sixth of the screen height; e.g. 208 gives 34, so the band passes
     * 208 after seven updates (238) and opens again after seven more.
     */
    private static byte fadeStep;
    // 1 = closing over the old screen, 2 = loading, 3 = opening on the new screen
    public static byte phase;
    public static Image loadingImage;
    /**
     * Filled tenths of the bar, from 0 to 10.
     */
    private static int loadProgress = 0;
    public static String message;
    /**
     * Guards the loading phase so unloading and entering run once.
     */
    private static boolean transitionDone;
    public static int transitionParam;
    private static int mapId;
    private static int extraParam;

    public SceneTransition() {
        instance = this;
    }

    /**
     * Also resets fade, progress and the done flag, which every new transition relies on.
     */
    public static void loadResources() {
        if (SceneTransition.loadingImage == null) {
            SceneTransition.loadingImage = ImageLoader.loadImage("/loading.png");
        }
        if (MainCanvas.textTable == null) {
            MainCanvas.textTable = new TextTable("/system.txt");
        }
        SceneTransition.phase = 0;
        SceneTransition.fadeAmount = 0;
        SceneTransition.fadeStep = (byte)(ScreenMetrics.screenHeight / 6);
        SceneTransition.loadProgress = 0;
        SceneTransition.transitionDone = false;
        clearMessage();
    }

    private static void clearMessage() {
        SceneTransition.message = null;
    }

    /**
     * Returns to idle phase 0 and drops the loading image, which loadResources reloads lazily.
     */
    public static void resetTransition() {
        SceneTransition.phase = 0;
        SceneTransition.loadingImage = null;
        SceneTransition.message = null;
        SceneTransition.transitionParam = 0;
        SceneTransition.mapId = 0;
    }

    public static void startTransition(final int previousScreen, final int transitionParam, final int nextScreen, final int mapId) {
        startTransitionWithExtra(previousScreen, transitionParam, nextScreen, mapId, 0);
    }

    public static void startTransitionWithExtra(final int previousScreen, final int transitionParam, final int nextScreen, final int mapId, final int extraParam) {
        MainCanvas.screenState = 1;
        loadResources();
        SceneTransition.previousScreen = previousScreen;
        SceneTransition.nextScreen = nextScreen;
        SceneTransition.transitionParam = transitionParam;
        SceneTransition.mapId = mapId;
        SceneTransition.phase = 1;
        // extraParam is cleared and then set only when nonzero, so it ends equal to the argument.
        SceneTransition.extraParam = 0;
        if (extraParam != 0) {
            SceneTransition.extraParam = extraParam;
        }
    }

    /**
     * Phase 0 paints nothing; the closing and opening phases repaint the whole old or new screen
     * under the band every frame.
     */
    public static void paint(final Graphics graphics) {
        switch (SceneTransition.phase) {
            case 1: {
                paintScene(SceneTransition.previousScreen, graphics);
                paintFade(graphics);
                break;
            }
            case 2: {
                paintLoading(graphics);
                break;
            }
            case 3: {
                paintScene(SceneTransition.nextScreen, graphics);
                paintFade(graphics);
                break;
            }
        }
    }

    private static void paintLoading(final Graphics graphics) {
        graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        final int width = SceneTransition.loadingImage.getWidth();
        final int height = SceneTransition.loadingImage.getHeight();
        // No bar is shown for screen 3, the exit target.
        if (SceneTransition.nextScreen != 3) {
            graphics.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
            // The outline frames the image with a 2-pixel margin in entry 1 of the current
            // palette.
            graphics.drawRect(ScreenMetrics.screenWidth / 2 - width / 2 - 2, ScreenMetrics.screenHeight - height - 8, width + 3, height + 3);
            // progress bar: reveal loadProgress tenths of the loading image
            graphics.setClip(ScreenMetrics.screenWidth / 2 - width / 2, ScreenMetrics.screenHeight - height - 6, width * SceneTransition.loadProgress / 10, height);
            // E.g. a 100-pixel-wide image at progress 3 shows its left 30 pixels.
            graphics.drawImage(SceneTransition.loadingImage, ScreenMetrics.screenWidth / 2 - width / 2, ScreenMetrics.screenHeight - height - 6, 0);
        }
    }

    private static void paintScene(final int screen, final Graphics graphics) {
        switch (screen) {
            case 0: {
                SplashScreen.render(graphics);
                break;
            }
            case 2: {
                MainMenu.paint(graphics);
                break;
            }
            case 5: {
                RollScene.render(graphics);
                break;
            }
            case 6: {
                BattleScreen.paint(graphics);
                break;
            }
            case 7: {
                StatusScreen.paint(graphics);
                break;
            }
            case 8: {
                StrategyScene.render(graphics);
                break;
            }
            case 9: {
                PlayScene.render(graphics);
                break;
            }
            case 10: {
                SocketScreen.paint(graphics);
                break;
            }
            case 11: {
                PurchaseScreen.paint(graphics);
                break;
            }
        }
    }

    private static void paintFade(final Graphics graphics) {
        // The clip is reset because scene painters may narrow it; the band is centered vertically,
        // so it closes from the middle outward.
        graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        if (SceneTransition.fadeAmount > 0) {
            graphics.setColor(0);
            graphics.fillRect(0, ScreenMetrics.screenHeight / 2 - SceneTransition.fadeAmount / 2, ScreenMetrics.screenWidth, SceneTransition.fadeAmount);
        }
    }

    public static void update() {
        switch (SceneTransition.phase) {
            case 1: {
                SceneTransition.fadeAmount += SceneTransition.fadeStep;
                if (SceneTransition.fadeAmount > ScreenMetrics.screenHeight) {
                    ++SceneTransition.phase;
                    break;
                }
                break;
            }
            case 2: {
                // unloadScene runs before enterScene, so the old screen's resources are released
                // and System.gc is called before the new screen loads.
                if (!SceneTransition.transitionDone) {
                    unloadScene();
                    enterScene();
                    break;
                }
                break;
            }
            case 3: {
                SceneTransition.fadeAmount -= SceneTransition.fadeStep;
                // When the band is gone the new screen takes over and the transition returns to
                // idle; nextScreen is not cleared, so the check below still sees it on this last
                // call.
                if (SceneTransition.fadeAmount <= 0) {
                    MainCanvas.screenState = SceneTransition.nextScreen;
                    resetTransition();
                }
                // Screen 9 keeps its walk logic running while the band opens.
                switch (SceneTransition.nextScreen) {
                    case 9: {
                        BattleScene.updateWalk();
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Releases the screen being left, keyed by the same codes as paintScene.
     */
    private static void unloadScene() {
        switch (SceneTransition.previousScreen) {
            case 0: {
                SplashScreen.release();
                break;
            }
            case 2: {
                MainMenu.unloadMenu();
                break;
            }
            case 5: {
                RollScene.exit();
                break;
            }
            case 6: {
                BattleScreen.release();
                break;
            }
            case 7: {
                StatusScreen.releaseImages();
                break;
            }
            case 8: {
                StrategyScene.unload();
                break;
            }
            case 9: {
                PlayScene.exit();
                break;
            }
            case 10: {
                SocketScreen.reset();
                break;
            }
            case 11: {
                PurchaseScreen.releaseFont();
                break;
            }
        }
        System.gc();
    }

    /**
     * Most targets receive previousScreen to know where control came from; screen 9 also gets the
     * map id and extra value.
     */
    private static void enterScene() {
        switch (SceneTransition.nextScreen) {
            case 2: {
                MainMenu.initMenu();
                break;
            }
            case 3: {
                gameMIDlet.exitRequested = true;
                break;
            }
            case 5: {
                RollScene.enter(SceneTransition.previousScreen);
                break;
            }
            case 6: {
                BattleScreen.start(SceneTransition.transitionParam);
                break;
            }
            case 7: {
                StatusScreen.enterScreen(SceneTransition.previousScreen, SceneTransition.transitionParam);
                break;
            }
            case 8: {
                StrategyScene.loadStage(SceneTransition.previousScreen);
                break;
            }
            case 9: {
                PlayScene.enter(mapId, SceneTransition.previousScreen, SceneTransition.transitionParam, SceneTransition.extraParam);
                break;
            }
            case 10: {
                SocketScreen.enter(SceneTransition.previousScreen, SceneTransition.transitionParam);
                break;
            }
            case 11: {
                PurchaseScreen.initialize(SceneTransition.previousScreen, SceneTransition.transitionParam);
                break;
            }
        }
        // Exit skips finishLoading, so the phase stays 2 and no opening fade runs.
        if (SceneTransition.nextScreen != 3) {
            finishLoading();
        }
    }

    public static void keyPressed() {
    }

    /**
     * Stores the message and counts as one progress step.
     */
    public static void showMessage(final String message) {
        SceneTransition.message = message;
        advanceProgress();
    }

    /**
     * serviceRepaints makes the repaint finish before returning, so the bar moves even while the
     * caller keeps loading on this thread; calls past 10 do nothing.
     */
    public static void advanceProgress() {
        if (SceneTransition.loadProgress < 10) {
            ++SceneTransition.loadProgress;
            MainCanvas.instance.repaint();
            MainCanvas.instance.serviceRepaints();
        }
    }

    /**
     * Fills the bar, marks loading done and moves to the opening phase; enterScene calls it for
     * every target except exit.
     */
    public static void finishLoading() {
        SceneTransition.loadProgress = 10;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();
        SceneTransition.transitionDone = true;
        SceneTransition.phase = 3;
    }
}
