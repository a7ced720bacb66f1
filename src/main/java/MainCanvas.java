/*
 * Runs a fixed-rate game loop on a canvas and routes each frame's update, late update, paint and
 * key events to the screen that the integer screenState selects. The loop thread calls
 * updateScreen, then lateUpdateScreen, then repaint and serviceRepaints, and then waits out the
 * rest of a 100 ms frame. While paused is set, the loop skips all of that work and paint shows a
 * pause window instead; only the FIRE action clears the pause. Static helpers used by every screen
 * draw gauges, sprite-sheet digits, wrapped text, framed windows and equipment cards, and they
 * share the current colorScheme and the 240x320 screen size held in ScreenMetrics. The last group
 * of methods stores settings and save slots as record 1 of named record stores, and each writer
 * has a matching reader that must use the same field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * One instance drives the whole game, and its state is kept in public static fields so the screen
 * classes can read and change it directly. It implements Runnable so that the canvas itself is the
 * body of the loop thread.
 */
public class MainCanvas extends GameCanvas implements Runnable
{
    /**
     * Set by the constructor so that static code can reach the live canvas.
     */
    public static MainCanvas instance;
    
    /**
     * The loop runs only while the running thread is the thread stored here, so assigning any
     * other value, null included, makes run return after the current frame.
     */
    public static Thread gameThread;
    
    /**
     * Created only when ScreenMetrics.useBuffer is true, and the constructor sets that flag to
     * false first, so with the code as it stands this field and its size and graphics fields stay
     * unset.
     */
    public static Image backBuffer;
    
    public static int backBufferWidth;
    
    public static int backBufferHeight;
    
    public static Graphics backBufferGraphics;
    
    public static boolean redrawBackBuffer;
    
    public static int dX;
    
    public static int dY;
    
    public static int sX;
    
    /**
     * While true, run skips update and paint work, paint draws the pause window, and keyPressed
     * accepts only FIRE, which resumes music and clears the flag.
     */
    public static boolean paused;
    
    public static int sY;

    /**
     * Milliseconds spent on the last frame's work, used to size the wait that fills the frame out
     * to 100 ms.
     */
    private static long lastFrameTime;
    
    private static Random random;
    
    /**
     * Row index into colorPalette and also a vertical offset of 24 px per scheme into the window
     * frame sheet, so its value must stay between 0 and 3 to match the four palette rows. It is
     * saved and restored with each game slot.
     */
    public static int colorScheme = 0;
    
    /**
     * Each row is one scheme. Element 0 is used as the fill color for the pause background and
     * boxes, and element 1 is used for the separator and border lines.
     */
    public static final int[][] colorPalette = new int[][] {
            { 0x18574B, 0x20FFE6 },
            { 0x343128, 0x7D7D7D },
            { 0x071E06, 0x1F6C1D },
            { 0x364757, 0x98A6C3 }
    };
    
    /**
     * Checked before music is paused or resumed. It is saved and loaded by the system data
     * methods.
     */
    public static boolean soundEnabled = true;

    public static Graphics currentGraphics;

    /**
     * Set by both key handlers before they dispatch, so a screen handler can read the raw key code
     * and its game action without being passed them.
     */
    public static int lastKeyCode;

    public static int lastGameAction;


    
    public static Image windowImage;
    
    public static Image numberImage;
    
    public static Image plusMinusImage;
    
    public static Image attributeSymbolImage;
    
    public static Image selectTriImage;
    
    public static Image skillCostImage;
    
    public static Image softKeyImage;
    
    public static Font font;
    
    public static TileMap tileMap;
    
    public static TextTable textTable;
    
    public static TextTable textTableB;
    
    public static TextTable textTableC;
    
    public static Image statusWeaponImage;
    
    public static Image statusArmorImage;
    
    public static Image statusBootImage;
    
    public static Image statusExtraImage;
    
    public static Image stoneImage;
    
    public static Image wordImage;
    
    /**
     * Chooses which screen gets paint, update and key calls. The values used here are 0, 1, 2 and
     * 5 to 11, and values with no case do nothing.
     */
    public static int screenState;
    
    /**
     * Stored as one byte in each game save, between the tile position and the equipment data.
     */
    public static byte saveFlag;
    
    /**
     * Created in the constructor and created again on demand in drawBitmapText if it is null.
     */
    public static BitmapLabel bitmapFont;
    
    /**
     * Updated once per frame in updateScreen no matter which screen is shown.
     */
    public static Animation goldAnimation;
    
    public static SmsSender uiState;
    
    /**
     * flagD and flagG are the two flags kept in the system data record next to the sound setting.
     */
    public static boolean flagD;
    
    public static boolean flagE;
    
    public static boolean flagF;
    
    public static boolean flagG;
    
    public static boolean flagH;
    
    /**
     * Save slots are numbered from 1: loadSlotStatus stores slot n in row n-1 of
     * MainMenu.heroStats.
     */
    public static int saveSlot;
    
    public static int tilesOutsideBuffer;
    
    public static int bufferCenterX;
    
    public static int bufferCenterY;
    
    /**
     * Sets up the shared fonts, images, metrics and helpers, and starts the loop thread as its
     * last step, so every static field the loop reads is assigned before run can start.
     */
    public MainCanvas()
    {
        instance = this;

        // Full-screen mode is requested before any sizes are used, although the logical size below
        // is then set to fixed values.
        setFullScreenMode(true);
        random = new Random();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        windowImage = ImageLoader.loadImage("/window.png");
        numberImage = ImageLoader.loadImage("/number.png");
        plusMinusImage = ImageLoader.loadImage("/+-.png");
        attributeSymbolImage = ImageLoader.loadImage("/attribute_Symbol.png");
        selectTriImage = ImageLoader.loadImage("/select_Tri.png");
        skillCostImage = ImageLoader.loadImage("/skill_Cost.png");
        softKeyImage = ImageLoader.loadImage("/soft_Key.png");
        goldAnimation = new Animation("/gold.ani");
        screenState = 0;
        // The layout works on a fixed 240x320 area whatever the real display size is.
        ScreenMetrics.screenWidth = 240;
        ScreenMetrics.screenHeight = 320;
        // The width of one CJK ideograph in the system font is cached for use as the width unit in
        // window and text layout.
        ScreenMetrics.cachedCharWidth = font.charWidth('\u4e2d');
        ScreenMetrics.cachedFontHeight = font.getHeight();
        tileMap = new TileMap();
        SplashScreen.load();
        uiState = new SmsSender();
        // The flag is set to false just before it is tested, so the off-screen buffer branch below
        // does not run.
        ScreenMetrics.useBuffer = false;
        if (ScreenMetrics.useBuffer)
        {
            backBuffer = Image.createImage(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            backBufferGraphics = backBuffer.getGraphics();
            backBufferWidth = backBuffer.getWidth();
            backBufferHeight = backBuffer.getHeight();
        }
        // The bitmap font is built for the full logical screen size.
        bitmapFont = new BitmapLabel(-3, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, "/txtWhite.bmf", true);
        // The thread is started last, after all the loading above, because run dispatches into the
        // screens at once.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Pauses the game and its music when the canvas is hidden. Screen 11, and screen 6 while
     * PurchaseScreen.state is 11, are left running and nothing is paused. Otherwise the background
     * music of the current screen group is paused if it is playing, and a repaint is requested so
     * the pause window appears.
     */
    public void pauseAnimations()
    {
        if (screenState != 11 && (screenState != 6 || PurchaseScreen.state != 11))
        {
            paused = true;
            if (soundEnabled)
            {
                // Screens 2 and 5 share the main menu music. Screens 6, 8 and 9 each have their
                // own player, and other screens have no music to pause.
                switch (screenState)
                {
                    case 2:
                    case 5:
                        if (MainMenu.bgm.playing)
                        {
                            MainMenu.bgm.pause();
                        }
                        break;
                    case 6:
                        if (BattleScreen.battleStartMusic.playing)
                        {
                            BattleScreen.battleStartMusic.pause();
                        }
                        break;
                    case 8:
                        if (StrategyScene.bgm.playing)
                        {
                            StrategyScene.bgm.pause();
                        }
                        break;
                    case 9:
                        if (PlayScene.bgmPlayer.playing)
                        {
                            PlayScene.bgmPlayer.pause();
                        }
                        break;
                }
            }
            repaint();
        }
    }

    /**
     * The canvas does nothing when it is shown again; the game stays paused until the player
     * presses FIRE.
     */
    public void showNotify()
    {

    }

    public void hideNotify()
    {
        pauseAnimations();
    }

    /**
     * Synchronized on the same monitor as the wait in run, but its body is empty, so calling it
     * does not shorten the frame wait.
     */
    public synchronized void notifyUpdate()
    {

    }

    /**
     * Draws the pause window while paused; otherwise it hands the graphics to the current screen's
     * painter. The graphics object is saved in currentGraphics and the small system font is set on
     * it first, so painters can rely on both.
     */
    public void paint(Graphics graphics)
    {
        currentGraphics = graphics;
        currentGraphics.setFont(font);
        if (paused)
        {
            drawPauseScreen(currentGraphics);
        }
        else
        {
            switch (screenState)
            {
                case 0:
                    SplashScreen.render(currentGraphics);
                    break;
                case 1:
                    SceneTransition.paint(currentGraphics);
                    break;
                case 2:
                    MainMenu.paint(currentGraphics);
                    break;
                case 5:
                    RollScene.render(currentGraphics);
                    break;
                case 6:
                    BattleScreen.paint(currentGraphics);
                    break;
                case 7:
                    StatusScreen.paint(currentGraphics);
                    break;
                case 8:
                    StrategyScene.render(currentGraphics);
                    break;
                case 9:
                    // Screen 9 is drawn in two layers: PlayScene draws first and TalkScene draws
                    // on top of it.
                    PlayScene.render(currentGraphics);
                    TalkScene.render(currentGraphics);
                    break;
                case 10:
                    SocketScreen.paint(currentGraphics);
                    break;
                case 11:
                    PurchaseScreen.paint(currentGraphics);
                    break;
            }
        }
    }

    /**
     * Draws the pause window: a full-screen fill in the scheme's dark color, then a framed window
     * at the screen centre sized 6 characters by 2 lines, then two centred lines of text from the
     * text table.
     */
    private static void drawPauseScreen(Graphics graphics)
    {
        graphics.setColor(colorPalette[colorScheme][0]);
        graphics.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        drawWindow(graphics, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, ScreenMetrics.cachedCharWidth * 6, ScreenMetrics.cachedFontHeight * 2, true);
        drawTextBlock(graphics, textTable.getText("pause.Txt_1"), 10, 17, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2 - ScreenMetrics.cachedFontHeight, 1, 0xFFFFFF, true, 0);
        drawTextBlock(graphics, textTable.getText("pause.Txt_2"), 10, 17, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, 1, 0xFFFFFF, true, 0);
    }

    /**
     * Advances one frame of game logic. The gold animation is updated first; whenever it is not on
     * animation 0 it is played again from animation 0. Then the current screen's update is called.
     */
    private static void updateScreen()
    {
        goldAnimation.update();
        if (goldAnimation.currentAnim != 0)
        {
            goldAnimation.play(0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        }
        switch (screenState)
        {
            // Case 0 has no break, so on the splash screen SplashScreen.advance is followed by
            // SceneTransition.update in the same frame.
            case 0:
                SplashScreen.advance();
            case 1:
                SceneTransition.update();
                break;
            case 2:
                MainMenu.updateAbout();
                break;
            case 5:
                RollScene.update();
                break;
            case 6:
                BattleScreen.update();
                break;
            case 7:
                StatusScreen.updateStatus();
                break;
            case 8:
                StrategyScene.update();
                break;
            case 9:
                // Screen 9 updates PlayScene and then TalkScene, in the same order they are drawn.
                PlayScene.update();
                TalkScene.updateState();
                break;
            case 10:
                SocketScreen.update();
                break;
            case 11:
                PurchaseScreen.updateScreen();
                break;
        }
    }
 
    /**
     * Records the key and its game action, then either handles resuming from pause or passes the
     * press to the current screen.
     */
    public void keyPressed(int keyCode)
    {
        lastKeyCode = keyCode;
        lastGameAction = getGameAction(keyCode);
        if (paused)
        {
            // While paused, FIRE is the only action handled and every other key is ignored. FIRE
            // resumes the current screen's music if sound is on and that player is stopped, and
            // only then clears paused, so the next frame runs with the music already playing.
            switch (lastGameAction)
            {
                case Canvas.FIRE:
                if (soundEnabled)
                    {
                        switch (screenState)
                        {
                            case 2:
                            case 5:
                                if (!MainMenu.bgm.playing)
                                {
                                    MainMenu.bgm.resume();
                                }
                                break;
                            case 6:
                                if (!BattleScreen.battleStartMusic.playing)
                                {
                                    BattleScreen.battleStartMusic.resume();
                                }
                                break;
                            case 8:
                                if (!StrategyScene.bgm.playing)
                                {
                                    StrategyScene.bgm.resume();
                                }
                                break;
                            case 9:
                                if (!PlayScene.bgmPlayer.playing)
                                {
                                    PlayScene.bgmPlayer.resume();
                                }
                                break;
                        }
                    }
                    notifyUpdate();
                    paused = false;
                    break;
            }
        }
        else
        {
            switch (screenState)
            {
                case 0:
                    SplashScreen.keyPressed();
                    break;
                case 1:
                    SceneTransition.keyPressed();
                    break;
                case 2:
                    MainMenu.updateMenu();
                    break;
                case 5:
                    RollScene.speedUp();
                    break;
                case 6:
                    BattleScreen.keyPressed();
                    break;
                case 7:
                    StatusScreen.updatePage();
                    break;
                case 8:
                    StrategyScene.keyPressed();
                    break;
                case 9:
                    // On screen 9 a key press goes to PlayScene and then to TalkScene.
                    PlayScene.processInput();
                    TalkScene.advanceOnKey();
                    break;
                case 10:
                    SocketScreen.handleInput();
                    break;
                case 11:
                    PurchaseScreen.handleKey();
                    break;
            }
        }
    }


    /**
     * Runs after updateScreen and before the repaint in each frame, so screens can act on the
     * state their update just produced, for example finishing a conversation or leaving the menu.
     */
    private static void lateUpdateScreen()
    {
        switch (screenState)
        {
            case 0:
                SplashScreen.lateUpdate();
                break;
            case 2:
                MainMenu.checkExit();
                break;
            case 6:
                BattleScreen.lateUpdate();
                break;
            case 9:
                TalkScene.finishTalk();
                break;
        }
    }
    /**
     * Records the released key the same way keyPressed does and passes the release to the screens
     * that track held keys. Key releases are passed on even while paused.
     */
    public void keyReleased(int keyCode)
    {
        lastKeyCode = keyCode;
        lastGameAction = getGameAction(keyCode);
        switch (screenState)
        {
            case 2:
                MainMenu.releaseScroll();
                break;
            case 5:
                RollScene.slowDown();
                break;
            case 6:
                BattleScreen.keyReleased();
                break;
            case 7:
                StatusScreen.resetNotebookScroll();
                break;
            case 8:
                StrategyScene.keyReleased();
                break;
            case 9:
                PlayScene.keyReleased();
                break;
        }
    }
    
    /**
     * Body of the loop thread. It returns at once if the MIDlet has already asked to exit.
     * Otherwise it runs frames until gameThread no longer refers to the running thread, and an
     * interrupt during a wait also ends it.
     */
    public void run() {
        if (gameMIDlet.exitRequested) {
            return;
        }
        Thread thread = Thread.currentThread();
        try {
            while (thread == gameThread) {
                long startTime = System.currentTimeMillis();
                // Work is done only while the canvas is shown and not paused, but the loop still
                // waits out each 100 ms frame, so a hidden or paused game does not spin.
                if (isShown() && !paused) {
                    updateScreen();
                    lateUpdateScreen();
                    repaint();
                    // serviceRepaints blocks until paint has run, so the frame's drawing is part
                    // of the time measured below.
                    serviceRepaints();
                }
                lastFrameTime = System.currentTimeMillis() - startTime;
                // Fills the frame out to 100 ms, about 10 frames per second. For example, 30 ms of
                // work gives a wait of 70 ms; work of 100 ms or more gives no wait.
                if (lastFrameTime < 100) {
                    synchronized (this) {
                        wait(100 - lastFrameTime);
                    }
                }
                gameMIDlet.quit();
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * Returns an integer between min and max inclusive, provided min is not greater than max. For
     * min 2 and max 5 the span is 4, so the absolute random value modulo 4 is 0 to 3, and adding 2
     * gives 2 to 5. Equal bounds return min without using the generator.
     */
    public static int randomInt(int min, int max)
    {
        if (min != max)
        {
            return Math.abs(random.nextInt()) % ((max - min) + 1) + min;
        }
        else
        {
            return min;
        }
    }

    /**
     * Replaces every occurrence of target with replacement and returns the new string. Each
     * replacement builds a new string, and the next search starts just past the inserted text, so
     * a replacement that contains target is not matched again. For "a-b-c" with "-" and "+" the
     * result is "a+b+c".
     */
    public static String replaceAll(String text, String target, String replacement)
    {
        for (int i = text.indexOf(target); i != -1; i = text.indexOf(target, i + replacement.length()))
        {
            String before = text.substring(0, i);
            String after = text.substring(i + target.length(), text.length());
            text = (new StringBuffer()).append(before).append(replacement).append(after).toString();
        }

        return text;
    }

    /**
     * Approximates the Euclidean distance in integers with shifts only. For the larger delta the
     * shifts give 256+8-16-2 = 246, for the smaller 128-32+8-2 = 102, and the sum is shifted right
     * by 8, which is about 0.96 times max plus 0.40 times min. Additive operators bind tighter
     * than the shift, so the whole sum is shifted. For deltas 3 and 4: 4*246 + 3*102 = 1290, and
     * 1290 >> 8 = 5.
     */
    public static int approximateDistance(int x1, int y1, int x2, int y2)
    {
        int dx = x1 - x2;
        int dy = y1 - y2;
        if (dx < 0)
        {
            dx = -dx;
        }
        if (dy < 0)
        {
            dy = -dy;
        }
        int minDelta, maxDelta;
        if (dx < dy)
        {
            minDelta = dx;
            maxDelta = dy;
        }
        else
        {
            minDelta = dy;
            maxDelta = dx;
        }
        return (maxDelta << 8) + (maxDelta << 3) - (maxDelta << 4) - (maxDelta << 1) + (minDelta << 7) - (minDelta << 5) + (minDelta << 3) - (minDelta << 1) >> 8;
    }

    /**
     * Draws a 2 px high bar of the given width in borderColor, optionally inside a 1 px frame of
     * boxColor, then marks the filled length in fillColor. The clip is reset to the full screen
     * first so that an earlier clip does not cut the bar off. For width 40, maxVal 100 and curVal
     * 25, the fill line runs from x to x+10 and ends with a 2 px tick. Nothing is filled when
     * either value is zero or below.
     */
    public static void drawGauge(Graphics graphics, int x, int y, int width, int maxVal, int curVal, int borderColor, int fillColor, boolean drawBox, int boxColor)
    {
        graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        if (drawBox)
        {
            graphics.setColor(boxColor);
            graphics.fillRect(x - 1, y - 1, width + 2, 4);
        }
        graphics.setColor(borderColor);
        graphics.fillRect(x, y, width, 2);
        graphics.setColor(fillColor);
        if (curVal > 0 && maxVal > 0)
        {
            graphics.drawLine(x, y, (x + (curVal * width) / maxVal), y);
            graphics.drawLine((x + (curVal * width) / maxVal), y, (x + (curVal * width) / maxVal), y + 1);
        }
    }

    /**
     * The soft key strip holds 13 px wide glyphs. The left key shows the first glyph in a 13x11
     * clip at the bottom-left corner.
     */
    public static void drawSoftKeyLeft(Graphics graphics)
    {
        graphics.setClip(1, ScreenMetrics.screenHeight - 12, 13, 11);
        graphics.drawImage(softKeyImage, 1, ScreenMetrics.screenHeight - 12, 0);
    }

    /**
     * Shows the second glyph, offset 13 px in the strip, in a 13x11 clip at the bottom-right
     * corner.
     */
    public static void drawSoftKeyRight(Graphics graphics)
    {
        graphics.setClip(ScreenMetrics.screenWidth - 14, ScreenMetrics.screenHeight - 12, 13, 11);
        graphics.drawImage(softKeyImage, ScreenMetrics.screenWidth - 14 - 13, ScreenMetrics.screenHeight - 12, 0);
    }

    /**
     * Shows the third glyph, offset 26 px in the strip, in the same bottom-right clip that
     * drawSoftKeyRight uses.
     */
    public static void drawSoftKeyCenter(Graphics graphics)
    {
        graphics.setClip(ScreenMetrics.screenWidth - 14, ScreenMetrics.screenHeight - 12, 13, 11);
        graphics.drawImage(softKeyImage, ScreenMetrics.screenWidth - 14 - 26, ScreenMetrics.screenHeight - 12, 0);
    }

    /**
     * Draws up to three digits from a sheet of 6 px wide glyph cells, with each number style on
     * its own 7 px row selected by type. Digits go at x-1, x+4 and x+9, and leading zeros are left
     * out. For 47, the tens clip at x+4 shows glyph 4 (offset 24) and the units clip at x+9 shows
     * glyph 7. Math.abs lets a negative number show its digits without a sign.
     */
    public static void drawNumber(Graphics graphics, int x, int y, int number, int sign, int type)
    {
        if (number / 100 != 0)
        {
            graphics.setClip(x - 1, y - 1, 6, 7);
            graphics.drawImage(numberImage, x - 1 - Math.abs((number / 100) * 6), y - 1 - type * 7, 0);
        }
        if (number / 10 != 0)
        {
            graphics.setClip(x + 4, y - 1, 6, 7);
            graphics.drawImage(numberImage, x + 4 - Math.abs(((number % 100) / 10) * 6), y - 1 - type * 7, 0);
        }
        graphics.setClip(x + 9, y - 1, 6, 7);
        graphics.drawImage(numberImage, x + 9 - Math.abs((((number % 100) % 10) / 1) * 6), y - 1 - type * 7, 0);
        // Sign 0 draws no sign, sign 1 draws a minus only for negative numbers, and sign 2 also
        // draws a plus for zero and positive numbers. The sign is placed to the left of the first
        // digit drawn. Plus is the first 5 px cell of the sign sheet and minus the second, and
        // each type has its own 5 px row.
        if (sign > 0)
        {
            int signX;
            if (number / 100 != 0)
            {
                signX = x - 6;
            }
            else
            if (number / 10 != 0)
            {
                signX = x + 5 - 5;
            }
            else
            {
                signX = x + 10 - 5;
            }
            if (number < 0)
            {
                graphics.setClip(signX, y, 5, 5);
                graphics.drawImage(plusMinusImage, signX - 5, y - type * 5, 0);
            }
            if (number >= 0 && sign == 2)
            {
                graphics.setClip(signX, y, 5, 5);
                graphics.drawImage(plusMinusImage, signX, y - type * 5, 0);
            }
        }
    }

    /**
     * Draws the first number, then a short white diagonal stroke from (x+15, y+4) to (x+19, y) as
     * a separator, then the second number 20 px to the right in the same style. The clip is reset
     * before the stroke because drawNumber leaves it narrowed to the last digit.
     */
    public static void drawNumberPair(Graphics graphics, int x, int y, int number1, int number2, int sign, int type)
    {
        drawNumber(graphics, x, y, number1, sign, type);
        graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        graphics.setColor(0xFFFFFF);
        graphics.drawLine(x + 15, y + 4, x + 19, y);
        drawNumber(graphics, x + 20, y, number2, sign, type);
    }

    /**
     * Draws the label at (x, y) and the number right-aligned to the given width. The three digit
     * cells end at x+15 after the shift, which is why 15 is subtracted; the 4 px drop lines the
     * smaller digits up with the text.
     */
    public static void drawLabeledNumber(Graphics graphics, String label, int number, int x, int y, int width, int color, int sign, int type)
    {
        drawTextBlock(graphics, label, 20, 0, x, y, 1, color, false, 0);
        drawNumber(graphics, (x + width) - 15, y + 4, number, sign, type);
    }

    /**
     * Wraps text through drawBitmapText with the full screen as the visible area and returns the
     * number of lines.
     */
    public static int drawTextBlock(Graphics graphics, String text, int lineLen, int anchor, int x, int y, int lineSpacing, int color, boolean drawBackground, int bgColor)
    {
        return drawBitmapText(graphics, text, lineLen, anchor, x, y, lineSpacing, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, color, drawBackground, bgColor);
    }

    public static void drawTextSimple(Graphics graphics, String text, int lineLen, int anchor, int x, int y, int lineSpacing, int color, boolean drawBackground, int bgColor)
    {
        drawWrappedText(graphics, text, lineLen, anchor, x, y, lineSpacing, color, drawBackground, bgColor, false);
    }

    /**
     * Cuts text into chunks of lineLen characters, one per row 12+lineSpacing px apart, and draws
     * them with the purchase screen's text font. lineLen must be positive. When appendHotline is
     * set and the text spans more than one line, a fixed digit string is added to the last chunk.
     * Text that fits on one line is drawn as it is, without that string.
     */
    public static void drawWrappedText(Graphics graphics, String text, int lineLen, int anchor, int x, int y, int lineSpacing, int color, boolean drawBackground, int bgColor, boolean appendHotline)
    {
        int lineCount = (text.length() - 1) / lineLen + 1;
        if (lineCount > 1)
        {
            for (int i = 0; i < lineCount; i++)
            {
                int posY = y + i * (12 + lineSpacing);
                String displayedText = text.substring(i * lineLen, i * lineLen + lineLen < text.length() ? i * lineLen + lineLen : text.length());
                if (appendHotline)
                {
                    if (i == lineCount - 1)
                    {
                        displayedText = (new StringBuffer()).append(displayedText).append("4001234567").toString();
                    }
                }
                drawLabel(graphics, displayedText, x, posY, anchor);
            }

        }
        else
        {
            drawLabel(graphics, text, x, y, anchor);
        }
    }

    public static void drawLabel(Graphics graphics, String text, int x, int y, int anchor)
    {
        PurchaseScreen.textFont.draw(graphics, text, x, y, anchor);
    }

    /**
     * Cuts text into lineLen-character chunks, draws them with the bitmap font 12+lineSpacing px
     * apart, and returns the line count. The count is (length-1)/lineLen+1: 45 characters with
     * lineLen 20 give 3 lines of 20, 20 and 5, and an empty string counts as one line. For
     * multi-line text, a row is drawn only if its full 12 px height lies inside clipY to
     * clipY+clipH, so rows cut off at the edge are left out. lineLen must be positive.
     */
    public static int drawBitmapText(Graphics graphics, String text, int lineLen, int anchor, int x, int y, int lineSpacing, int clipX, int clipY, int clipW, int clipH, int color, boolean drawBackground, int bgColor)
    {
        // Rebuilt here with the same settings as in the constructor if it has been set to null.
        if (bitmapFont == null)
        {
            bitmapFont = new BitmapLabel(-3, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, "/txtWhite.bmf", true);
        }
        int lineCount = (text.length() - 1) / lineLen + 1;
        if (lineCount > 1)
        {
            for (int i = 0; i < lineCount; i++)
            {
                int posY = y + i * (12 + lineSpacing);
                if (posY >= clipY && posY + 12 <= clipY + clipH)
                {
                    bitmapFont.draw(graphics, text.substring(i * lineLen, i * lineLen + lineLen < text.length() ? i * lineLen + lineLen : text.length()), x, posY, anchor);
                }
            }

        }
        else
        {
            bitmapFont.draw(graphics, text, x, y, anchor);
        }
        return lineCount;
    }

    /**
     * Draws frame number type of a strip of 7x7 selection arrows, centred on (x, y). The strip is
     * loaded on first use if it is not loaded yet.
     */
    public static void drawSelectArrow(Graphics graphics, int x, int y, int type)
    {
        graphics.setClip(x - 3, y - 3, 7, 7);
        if (selectTriImage == null)
        {
            selectTriImage = ImageLoader.loadImage("/selectTri.png");
        }
        graphics.drawImage(selectTriImage, x - 3 - (type * 7), y - 3, 0);
    }

    /**
     * Draws text with the system font, breaking lines at each '$' and also wherever the pixel
     * width of a line reaches lineLen CJK character widths. It returns the number of lines drawn
     * or skipped. The character that reaches the width limit stays at the end of the line it
     * overflows, and a new line starts after it. Lines outside the vertical clip range are not
     * drawn but still move offsetY down, so later lines keep their positions.
     */
    public static int drawDelimitedLines(Graphics graphics, String text, int lineLen, int anchor, int x, int y, int lineSpacing, int clipX, int clipY, int clipW, int clipH, int color, boolean drawBackground, int bgColor)
    {
        int lineWidth = lineLen * ScreenMetrics.cjkCharWidth;
        int pos = 0;
        int curWidth = 0;
        int offsetY = 0;
        int lineCount = 0;
        StringBuffer stringbuffer = new StringBuffer();
        graphics.setClip(clipX, clipY, clipW, clipH);
        while (pos < text.length())
        {
            char ch = text.charAt(pos++);
            // A '$' ends the current line. It is not drawn, and the line is output even when it is
            // empty, which lets consecutive '$' characters make blank lines.
            if (ch == '$')
            {
                if (y + offsetY + ScreenMetrics.fontHeight > clipY && y + offsetY < clipY + clipH)
                {
                    // An outline is made by drawing the string in bgColor offset by one pixel
                    // left, right, up and down before the main pass in color.
                    if (drawBackground)
                    {
                        graphics.setColor(bgColor);
                        graphics.drawString(stringbuffer.toString(), x - 1, y + offsetY, anchor);
                        graphics.drawString(stringbuffer.toString(), x + 1, y + offsetY, anchor);
                        graphics.drawString(stringbuffer.toString(), x, y - 1 + offsetY, anchor);
                        graphics.drawString(stringbuffer.toString(), x, y + 1 + offsetY, anchor);
                    }
                    graphics.setColor(color);
                    graphics.drawString(stringbuffer.toString(), x, y + offsetY, anchor);
                }
                stringbuffer.delete(0, stringbuffer.length());
                curWidth = 0;
                offsetY += ScreenMetrics.fontHeight + lineSpacing;
                lineCount++;
                continue;
            }
            curWidth += font.charWidth(ch);
            stringbuffer.append(ch);
            // While the line is still narrower than the limit, characters keep collecting. The
            // final part is output here when the text ends, and offsetY is not advanced because no
            // further line follows.
            if (curWidth < lineWidth)
            {
                if (pos == text.length())
                {
                    if (y + offsetY + ScreenMetrics.fontHeight > clipY && y + offsetY < clipY + clipH)
                    {
                        if (drawBackground)
                        {
                            graphics.setColor(bgColor);
                            graphics.drawString(stringbuffer.toString(), x - 1, y + offsetY, anchor);
                            graphics.drawString(stringbuffer.toString(), x + 1, y + offsetY, anchor);
                            graphics.drawString(stringbuffer.toString(), x, y - 1 + offsetY, anchor);
                            graphics.drawString(stringbuffer.toString(), x, y + 1 + offsetY, anchor);
                        }
                        graphics.setColor(color);
                        graphics.drawString(stringbuffer.toString(), x, y + offsetY, anchor);
                    }
                    stringbuffer.delete(0, stringbuffer.length());
                    lineCount++;
                }
                continue;
            }
            if (y + offsetY + ScreenMetrics.fontHeight > clipY && y + offsetY < clipY + clipH)
            {
                if (drawBackground)
                {
                    graphics.setColor(bgColor);
                    graphics.drawString(stringbuffer.toString(), x - 1, y + offsetY, anchor);
                    graphics.drawString(stringbuffer.toString(), x + 1, y + offsetY, anchor);
                    graphics.drawString(stringbuffer.toString(), x, y - 1 + offsetY, anchor);
                    graphics.drawString(stringbuffer.toString(), x, y + 1 + offsetY, anchor);
                }
                graphics.setColor(color);
                graphics.drawString(stringbuffer.toString(), x, y + offsetY, anchor);
            }
            stringbuffer.delete(0, stringbuffer.length());
            curWidth = 0;
            offsetY += ScreenMetrics.fontHeight + lineSpacing;
            lineCount++;
        }

        return lineCount;
    }

    /**
     * Same layout as drawDelimitedLines but breaks on '\n' and draws every line without a
     * visibility test, relying only on the graphics clip. The return value again counts every
     * line, including empty ones made by consecutive newlines.
     */
    public static int drawNewlineLines(Graphics graphics, String text, int lineLen, int anchor, int x, int y, int lineSpacing, int clipX, int clipY, int clipW, int clipH, int color, boolean drawBackground, int bgColor)
    {
        int lineWidth = lineLen * ScreenMetrics.cjkCharWidth; 
        int pos = 0; 
        int curWidth = 0; 
        int offsetY = 0; 
        int lineCount = 0; 
        StringBuffer stringbuffer = new StringBuffer();
        graphics.setClip(clipX, clipY, clipW, clipH);
        while (pos < text.length())
        {
            char ch = text.charAt(pos++);
            if (ch == '\n')
            {
                if (drawBackground)
                {
                    graphics.setColor(bgColor);
                    graphics.drawString(stringbuffer.toString(), x - 1, y + offsetY, anchor);
                    graphics.drawString(stringbuffer.toString(), x + 1, y + offsetY, anchor);
                    graphics.drawString(stringbuffer.toString(), x, y - 1 + offsetY, anchor);
                    graphics.drawString(stringbuffer.toString(), x, y + 1 + offsetY, anchor);
                }
                graphics.setColor(color);
                graphics.drawString(stringbuffer.toString(), x, y + offsetY, anchor);
                stringbuffer.delete(0, stringbuffer.length());
                curWidth = 0;
                offsetY += ScreenMetrics.fontHeight + lineSpacing;
                lineCount++;
                continue;
            }
            curWidth += font.charWidth(ch);
            stringbuffer.append(ch);
            if (curWidth < lineWidth)
            {
                if (pos == text.length())
                {
                    if (drawBackground)
                    {
                        graphics.setColor(bgColor);
                        graphics.drawString(stringbuffer.toString(), x - 1, y + offsetY, anchor);
                        graphics.drawString(stringbuffer.toString(), x + 1, y + offsetY, anchor);
                        graphics.drawString(stringbuffer.toString(), x, y - 1 + offsetY, anchor);
                        graphics.drawString(stringbuffer.toString(), x, y + 1 + offsetY, anchor);
                    }
                    graphics.setColor(color);
                    graphics.drawString(stringbuffer.toString(), x, y + offsetY, anchor);
                    stringbuffer.delete(0, stringbuffer.length());
                    lineCount++;
                }
                continue;
            }
            if (drawBackground)
            {
                graphics.setColor(bgColor);
                graphics.drawString(stringbuffer.toString(), x - 1, y + offsetY, anchor);
                graphics.drawString(stringbuffer.toString(), x + 1, y + offsetY, anchor);
                graphics.drawString(stringbuffer.toString(), x, y - 1 + offsetY, anchor);
                graphics.drawString(stringbuffer.toString(), x, y + 1 + offsetY, anchor);
            }
            graphics.setColor(color);
            graphics.drawString(stringbuffer.toString(), x, y + offsetY, anchor);
            stringbuffer.delete(0, stringbuffer.length());
            curWidth = 0;
            offsetY += ScreenMetrics.fontHeight + lineSpacing;
            lineCount++;
        }

        return lineCount;
    }

    /**
     * Draws a window frame from 8 px tiles of windowImage around a width by height area centred on
     * (x, y), and optionally fills that area black. The size is raised to at least 40x16 and odd
     * values are rounded up to even, so for example 45x17 becomes 46x18. The frame lies 8 px
     * outside the area on every side. Each tile clip shows one region of the sheet, and
     * colorScheme moves the sheet up by 24 px per scheme to choose a colour set.
     */
    public static void drawWindow(Graphics graphics, int x, int y, int width, int height, boolean drawBackground)
    {
        if (width < 40)
        {
            width = 40;
        }
        if (height < 16)
        {
            height = 16;
        }
        if (width % 2 == 1)
        {
            width++;
        }
        if (height % 2 == 1)
        {
            height++;
        }
        // columns and rows count whole 8 px cells. The fixed pieces at each end cover 4 columns
        // and 2 rows, so only columns-4 top and bottom fillers and rows-2 side fillers are
        // repeated. A width of 46 gives 5 columns and one top filler.
        int columns = width / 8;
        int rows = height / 8;
        int tileX;
        graphics.setClip(x - width / 2 - 8, y - height / 2 - 8, 24, 8);
        graphics.drawImage(windowImage, x - width / 2 - 8, (y - height / 2) - 8 - 24 * colorScheme, 0);
        for (tileX = 0; tileX < columns - 4; tileX++)
        {
            graphics.setClip(x - width / 2 + 16 + 8 * tileX, y - height / 2 - 8, 8, 8);
            graphics.drawImage(windowImage, (x - width / 2 + 16 + 8 * tileX) - 24, (y - height / 2) - 8 - 24 * colorScheme, 0);
        }

        graphics.setClip(x + width / 2 - 16, y - height / 2 - 8, 24, 8);
        graphics.drawImage(windowImage, (x + width / 2 - 16) - 16 - 16, (y - height / 2) - 8 - 24 * colorScheme, 0);
        graphics.setClip(x - width / 2 - 8, y - height / 2, 8, 8);
        graphics.drawImage(windowImage, x - width / 2 - 8, (y - height / 2) - 8 - 24 * colorScheme, 0);
        graphics.setClip(x + width / 2, y - height / 2, 8, 8);
        graphics.drawImage(windowImage, (x + width / 2) - 16 - 16 - 16, (y - height / 2) - 8 - 24 * colorScheme, 0);
        for (tileX = 0; tileX < rows - 2; tileX++)
        {
            graphics.setClip(x - width / 2 - 8, y - height / 2 + 8 + 8 * tileX, 8, 8);
            graphics.drawImage(windowImage, (x - width / 2 - 8) - 16, ((y - height / 2 + 8 + 8 * tileX) - 8) - 24 * colorScheme, 0);
        }

        for (tileX = 0; tileX < rows - 2; tileX++)
        {
            graphics.setClip(x + width / 2, y - height / 2 + 8 + 8 * tileX, 8, 8);
            graphics.drawImage(windowImage, (x + width / 2) - 24, ((y - height / 2 + 8 + 8 * tileX) - 8) - 24 * colorScheme, 0);
        }

        graphics.setClip(x - width / 2 - 8, y + height / 2 - 8, 8, 8);
        graphics.drawImage(windowImage, (x - width / 2 - 8) - 16 - 16, ((y + height / 2) - 8) - 8 - 24 * colorScheme, 0);
        graphics.setClip(x + width / 2, y + height / 2 - 8, 8, 8);
        graphics.drawImage(windowImage, (x + width / 2) - 40, ((y + height / 2) - 8) - 8 - 24 * colorScheme, 0);
        graphics.setClip(x - width / 2 - 8, y + height / 2, 24, 8);
        graphics.drawImage(windowImage, x - width / 2 - 8, (y + height / 2) - 16 - 24 * colorScheme, 0);
        for (tileX = 0; tileX < columns - 4; tileX++)
        {
            graphics.setClip(x - width / 2 + 16 + 8 * tileX, y + height / 2, 8, 8);
            graphics.drawImage(windowImage, (x - width / 2 + 16 + 8 * tileX) - 24, (y + height / 2) - 16 - 24 * colorScheme, 0);
        }

        graphics.setClip(x + width / 2 - 16, y + height / 2, 24, 8);
        graphics.drawImage(windowImage, (x + width / 2 - 16) - 16 - 16, (y + height / 2) - 16 - 24 * colorScheme, 0);
        // The interior is filled after the edges have been drawn, and the clip is reset first so
        // the fill is not limited to the last tile clip.
        if (drawBackground)
        {
            graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(x - width / 2, y - height / 2, width, height);
        }
        // These four accent tiles are drawn last so that they sit on top of the edge tiles already
        // drawn at the same places.
        graphics.setClip(x + width / 2 - 24, y - height / 2 - 8, 8, 8);
        graphics.drawImage(windowImage, (x + width / 2 - 24) - 24, (y - height / 2) - 8 - 24 * colorScheme, 0);
        graphics.setClip(x + width / 2 - 24, y + height / 2, 8, 8);
        graphics.drawImage(windowImage, (x + width / 2 - 24) - 24, (y + height / 2) - 16 - 24 * colorScheme, 0);
        graphics.setClip(x - width / 2 - 8, y + height / 2 - 16, 8, 8);
        graphics.drawImage(windowImage, (x - width / 2 - 8) - 16, ((y + height / 2) - 16) - 8 - 24 * colorScheme, 0);
        graphics.setClip(x + width / 2, y + height / 2 - 16, 8, 8);
        graphics.drawImage(windowImage, (x + width / 2) - 24, ((y + height / 2) - 16) - 8 - 24 * colorScheme, 0);
    }

    /**
     * Draws a palette box anywhere on the full screen.
     */
    public static void drawBox(Graphics graphics, int x, int y, int width, int height)
    {
        drawBoxClipped(graphics, x, y, width, height, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
    }

    /**
     * Fills a rectangle with the scheme's dark color and draws its top and bottom rows in the
     * light color inside the given clip. y is moved up 1 px first, so the box covers rows y-1 to
     * y+height-2 of the passed y.
     */
    public static void drawBoxClipped(Graphics graphics, int x, int y, int width, int height, int clipX, int clipY, int clipW, int clipH)
    {
        y--;
        graphics.setClip(clipX, clipY, clipW, clipH);
        graphics.setColor(colorPalette[colorScheme][0]);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(colorPalette[colorScheme][1]);
        graphics.drawLine(x, y, (x + width) - 1, y);
        graphics.drawLine(x, (y + height) - 1, (x + width) - 1, (y + height) - 1);
    }

    /**
     * Draws an 80x124 card for one item: a picture chosen by type and tier, a separator, the name
     * with socket markers, another separator, then the stat and effect lines. Type 0 draws only
     * the empty window. Sprite sheets are loaded on first use, and each picture is cut out of its
     * sheet by setting a clip and moving the image by the cell offset. Rows are 12 px apart, and
     * every separator spans x+1 to x+78.
     */
    public static void drawEquipmentCard(Graphics graphics, Equipment equipment, int x, int y)
    {
        int bodyWidth = 80;
        int bodyHeight = 124;

        int curY = y;

        drawWindow(graphics, x + bodyWidth / 2, y + bodyHeight / 2, bodyWidth, bodyHeight, true);
        if (equipment.type != 0)
        {
            curY += 9;
            // Extra slots 5 and up add an 18 px high overlay row from the extra sheet, row
            // extraSlot-5, behind the item picture.
            if (equipment.extraSlot > 4)
            {
                graphics.setClip(x + 17, curY, 48, 18);
                if (statusExtraImage == null)
                {
                    statusExtraImage = ImageLoader.loadImage("/status_Extra.png");
                }
                graphics.drawImage(statusExtraImage, x + 17, curY - (equipment.extraSlot - 5) * 18, 0);
            }
            switch (equipment.type)
            {
                case 1:
                case 2:
                case 3:
                    graphics.setClip(x + 17, curY, 48, 16);
                    if (statusWeaponImage == null)
                    {
                        statusWeaponImage = ImageLoader.loadImage("/status_Weapon.png");
                    }
                    // Weapon sheet: each type 1 to 3 takes an 80 px block of five 16 px tier rows,
                    // so type 2 at tier 3 shifts up 80+32 = 112 px.
                    graphics.drawImage(statusWeaponImage, x + 17, curY - (equipment.type - 1) * 80 - (equipment.tier - 1) * 16, 0);
                    break;

                case 4:
                case 5:
                    graphics.setClip(x + 30, curY - 7, 22, 31);
                    if (statusArmorImage == null)
                    {
                        statusArmorImage = ImageLoader.loadImage("/status_Armor.png");
                    }
                    // Armor and boots sheets put tiers side by side in 22 px columns, five per
                    // type, so type 5 at tier 2 shifts left 110+22 = 132 px.
                    graphics.drawImage(statusArmorImage, (x + 30) - (equipment.type - 4) * 22 * 5 - (equipment.tier - 1) * 22, curY - 7, 0);
                    break;

                case 6:
                case 7:
                    graphics.setClip(x + 30, curY - 5, 22, 27);
                    if (statusBootImage == null)
                    {
                        statusBootImage = ImageLoader.loadImage("/status_Boot.png");
                    }
                    graphics.drawImage(statusBootImage, (x + 30) - (equipment.type - 6) * 22 * 5 - (equipment.tier - 1) * 22, curY - 5, 0);
                    break;

                case 8:
                case 9:
                case 10:
                case 11:
                    graphics.setClip(x + 35, curY + 3, 13, 13);
                    if (stoneImage == null)
                    {
                        stoneImage = ImageLoader.loadImage("/stone.png");
                    }
                    graphics.drawImage(stoneImage, (x + 35) - (equipment.type - 8) * 13, curY + 3, 0);
                    break;

                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    graphics.setClip(x + 38, curY + 4, 6, 11);
                    if (wordImage == null)
                    {
                        wordImage = ImageLoader.loadImage("/word.png");
                    }
                    graphics.drawImage(wordImage, (x + 38) - (equipment.type - 12) * 6, curY + 4, 0);
                    break;
            }
            curY += 24;
            graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            graphics.setColor(colorPalette[colorScheme][1]);
            graphics.drawLine(x + 1, curY, x + 78, curY);
            curY += 2;
            int nameX;
            // With an extra slot the two-character extraName is drawn in orange at x+13 and the
            // name moves right to x+37; otherwise the name starts at x+25. The name wraps every 3
            // characters.
            if (equipment.extraSlot > 0)
            {
                nameX = x + 37;
                drawBitmapText(graphics, equipment.extraName, 2, 0, x + 13, curY, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xF27109, false, 0);
            }
            else
            {
                nameX = x + 25;
            }
            drawBitmapText(graphics, equipment.name, 3, 0, nameX, curY, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xFFFFFF, false, 0);
            // Stats 5 to 8 show a stone icon and stats 9 to 13 show a word icon at the left and
            // right edges of the name row. A stat that is the item's extra slot gets no icon here.
            if (equipment.type <= 7)
            {
                for (int i = 5; i <= 8; i++)
                {
                    if (equipment.stats[i] > 0 && equipment.extraSlot != i)
                    {
                        graphics.setClip(x + 1, curY, 13, 13);
                        graphics.drawImage(stoneImage, (x + 1) - (i - 5) * 13, curY, 0);
                    }
                }

            }
            if (equipment.type < 8)
            {
                for (int j = 9; j <= 13; j++)
                {
                    if (equipment.stats[j] > 0 && equipment.extraSlot != j)
                    {
                        graphics.setClip(x + 73, curY + 1, 6, 11);
                        graphics.drawImage(wordImage, (x + 73) - (j - 9) * 6, curY + 1, 0);
                    }
                }

            }
            curY += 12;
            graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            graphics.setColor(colorPalette[colorScheme][1]);
            graphics.drawLine(x + 1, curY, x + 78, curY);
            curY += 2;
            int statRow;
            // For gear types 1 to 7, each non-zero stat 0 to 4 gets its own row with a
            // two-character label taken from offset 8+2*index of a text entry, so index 2 reads
            // characters 12 to 13. Negative values use digit style 2 and positive values style 1.
            if (equipment.type >= 1 && equipment.type <= 7)
            {
                statRow = 0;
                for (int slotIdx = 0; slotIdx < 5; slotIdx++)
                {
                    if (equipment.stats[slotIdx] == 0)
                    {
                        continue;
                    }
                    drawBitmapText(graphics, textTable.getText("statusRes.playerTxt_1").substring(8 + slotIdx * 2, 10 + slotIdx * 2), 2, 0, x + 1, curY + statRow * 12, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, equipment.colors[slotIdx], false, 0);
                    if (equipment.stats[slotIdx] < 0)
                    {
                        drawNumber(graphics, x + 64, curY + 4 + statRow * 12, equipment.stats[slotIdx], 2, 2);
                    }
                    else
                    {
                        drawNumber(graphics, x + 64, curY + 4 + statRow * 12, equipment.stats[slotIdx], 2, 1);
                    }
                    statRow++;
                }

                int effectRow = 0;
                // The effect block starts 36 px below, which is three 12 px rows, whatever number
                // of stat rows was drawn.
                curY += 36;
                graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
                graphics.setColor(colorPalette[colorScheme][1]);
                graphics.drawLine(x + 1, curY, x + 78, curY);
                curY += 2;
                // The extra-slot effect is listed first in orange with digit style 5, then every
                // other non-zero effect 5 to 13 follows in its own color. The label is the two
                // characters at 2*(index-5) of the effect text entry.
                if (equipment.extraSlot != 0)
                {
                    drawBitmapText(graphics, textTable.getText("statusRes.item_Eff").substring((equipment.extraSlot - 5) * 2, (equipment.extraSlot - 5) * 2 + 2), 2, 0, x + 1, curY + effectRow * 12, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xF27109, false, 0);
                    drawNumber(graphics, x + 64, curY + 4 + effectRow * 12, equipment.stats[equipment.extraSlot], 2, 5);
                    effectRow++;
                }
                for (int j = 5; j < 14; j++)
                {
                    if (equipment.stats[j] != 0 && equipment.extraSlot != j)
                    {
                        drawBitmapText(graphics, textTable.getText("statusRes.item_Eff").substring((j - 5) * 2, (j - 5) * 2 + 2), 2, 0, x + 1, curY + effectRow * 12, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, equipment.colors[j], false, 0);
                        drawNumber(graphics, x + 64, curY + 4 + effectRow * 12, equipment.stats[j], 2, 1);
                        effectRow++;
                    }
                }

            }
            else
            if (equipment.type >= 8 && equipment.type <= 16)
            {
                for (int j = 0; j < 14; j++)
                {
                    if (equipment.stats[j] != 0)
                    {
                        drawBitmapText(graphics, textTable.getText("statusRes.item_Eff").substring((j - 5) * 2, (j - 5) * 2 + 2), 2, 0, x + 1, curY, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, equipment.colors[j], false, 0);
                        drawNumber(graphics, x + 64, curY + 4, equipment.stats[j], 2, 1);
                        drawBitmapText(graphics, textTable.getText("statusRes.stone_Ins"), 6, 0, x + 3, curY + 12, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xFFFFFF, false, 0);
                    }
                }

            }
        }
    }

    /**
     * Stores the sound setting, flagD and flagG as three booleans in record 1 of the system data
     * store, creating the store if needed. The first addRecord in a new store gets ID 1, which is
     * why later saves overwrite record 1. loadSystemData must read the three values in this same
     * order. Errors are printed, and the streams and store are closed in finally.
     */
    public static void saveSystemData()
    {
        RecordStore recordStore = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        try
        {
            recordStore = RecordStore.openRecordStore(textTable.getText("mainCanvas.system_Data"), true);
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            dos.writeBoolean(soundEnabled);
            dos.writeBoolean(flagD);
            dos.writeBoolean(flagG);
            byte[] data = baos.toByteArray();

            if (recordStore.getNumRecords() == 0)
            {
                recordStore.addRecord(data, 0, data.length);
            }
            else
            {
                recordStore.setRecord(1, data, 0, data.length);
            }
        }
        catch (RecordStoreNotOpenException e)
        {
            System.out.println(e);
        }
        catch (RecordStoreException e)
        {
            System.out.println(e);
        }
        catch (IOException e)
        {
            System.out.println(e);
        }
        finally
        {
            if (dos != null)
            {
                try
                {
                    dos.close();
                }
                catch (IOException e2)
                {
                }
            }
            if (baos != null)
            {
                try
                {
                    baos.close();
                }
                catch (IOException e2)
                {
                }
            }
            if (recordStore != null)
            {
                try
                {
                    recordStore.closeRecordStore();
                }
                catch (RecordStoreException e2)
                {
                }
            }
        }
    }

    /**
     * Reads back the three booleans written by saveSystemData, in the same order. If the store
     * does not exist, opening it with create=false throws and the fields keep their current
     * values.
     */
    public static void loadSystemData()
    {
        RecordStore recordStore = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;

        try
        {
            recordStore = RecordStore.openRecordStore(textTable.getText("mainCanvas.system_Data"), false);
            byte[] data = recordStore.getRecord(1);
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);

            soundEnabled = dis.readBoolean();
            flagD = dis.readBoolean();
            flagG = dis.readBoolean();
        }
        catch (IOException e)
        {
            System.out.println(e);
        }
        catch (RecordStoreException e)
        {
            System.out.println(e);
        }
        finally
        {
            if (dis != null)
            {
                try
                {
                    dis.close();
                }
                catch (IOException e2)
                {
                }
            }
            if (bais != null)
            {
                try
                {
                    bais.close();
                }
                catch (IOException e2)
                {
                }
            }
            if (recordStore != null)
            {
                try
                {
                    recordStore.closeRecordStore();
                }
                catch (RecordStoreException e2)
                {
                }
            }
        }
    }

    /**
     * Writes one save slot to record 1 of the store named for that slot. The order is: hero
     * progress and stats, map and tile position, saveFlag, 3 equipped items, 32 bag items,
     * companion stats and satiety, every byte of the capturedPets grid row by row, then
     * colorScheme. loadGameData and loadSlotStatus both depend on this exact order and on the
     * field widths, byte or int.
     */
    public static void saveGameData(int slot)
    {
        RecordStore recordStore = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        try
        {
            recordStore = RecordStore.openRecordStore(textTable.getText((new StringBuffer()).append("mainCanvas.game_Data").append(slot).toString()), true);
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            dos.writeByte(BattleScene.level);
            dos.writeInt(BattleScene.exp);
            dos.writeByte(BattleScene.statPoints);
            dos.writeInt(BattleScene.hp);
            dos.writeInt(BattleScene.maxHp);
            dos.writeInt(BattleScene.hpBonus);
            dos.writeInt(BattleScene.mp);
            dos.writeInt(BattleScene.maxMp);
            dos.writeInt(BattleScene.mpBonus);
            dos.writeInt(BattleScene.pAtkBase);
            dos.writeInt(BattleScene.speedBase);
            dos.writeInt(BattleScene.enduranceBase);
            dos.writeInt(BattleScene.mAtkBase);
            dos.writeInt(BattleScene.magicBase);
            dos.writeInt(tileMap.mapId);
            dos.writeInt(BattleScene.tileX);
            dos.writeInt(BattleScene.tileY);
            dos.writeByte(saveFlag);

            for (int slotIdx = 0; slotIdx < 3; slotIdx++)
            {
                BattleScene.equipped[slotIdx].save(dos);
            }

            for (int slotIdx = 0; slotIdx < 32; slotIdx++)
            {
                BattleScene.bagItems[slotIdx].save(dos);
            }

            dos.writeInt(BattleState.hp);
            dos.writeInt(BattleState.mp);
            dos.writeInt(BattleState.baseAttack);
            dos.writeInt(BattleState.baseSpeed);
            dos.writeInt(BattleState.baseEndurance);
            dos.writeInt(BattleState.baseIntellect);
            dos.writeInt(BattleState.baseWisdom);
            dos.writeByte(BattleState.satiety);

            // Each row is assumed to be as long as row 0, and loading uses the same loop bounds,
            // so the grid must keep the same shape between saving and loading.
            for (int row = 0; row < BattleState.capturedPets.length; row++)
            {
                for (int col = 0; col < BattleState.capturedPets[0].length; col++)
                {
                    dos.writeByte(BattleState.capturedPets[row][col]);
                }
            }

            dos.writeInt(colorScheme);
            byte[] data = baos.toByteArray();

            if (recordStore.getNumRecords() == 0)
            {
                recordStore.addRecord(data, 0, data.length);
            }
            else
            {
                recordStore.setRecord(1, data, 0, data.length);
            }
        }
        catch (RecordStoreNotOpenException e)
        {
            System.out.println(e);
        }
        catch (RecordStoreException e)
        {
            System.out.println(e);
        }
        catch (IOException e)
        {
            System.out.println(e);
        }
        finally
        {
            if (dos != null)
            {
                try
                {
                    dos.close();
                }
                catch (IOException e2)
                {
                }
            }
            if (baos != null)
            {
                try
                {
                    baos.close();
                }
                catch (IOException e2)
                {
                }
            }
            if (recordStore != null)
            {
                try
                {
                    recordStore.closeRecordStore();
                }
                catch (RecordStoreException e2)
                {
                }
            }
        }
    }

    /**
     * Restores a save slot in the order saveGameData wrote it. The equipment arrays are built
     * afresh, first filled with empty items and then loaded one by one. Hero stats are
     * recalculated from the loaded gear before the companion data is read, and actionState is set
     * to 8. If reading fails partway, the fields read up to that point stay changed.
     */
    public static void loadGameData(int slot)
    {
        RecordStore recordStore = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try
        {
            recordStore = RecordStore.openRecordStore(textTable.getText((new StringBuffer()).append("mainCanvas.game_Data").append(slot).toString()), false);
            byte[] data = recordStore.getRecord(1);
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            BattleScene.level = dis.readByte();
            BattleScene.exp = dis.readInt();
            BattleScene.statPoints = dis.readByte();
            BattleScene.hp = dis.readInt();
            BattleScene.maxHp = dis.readInt();
            BattleScene.hpBonus = dis.readInt();
            BattleScene.mp = dis.readInt();
            BattleScene.maxMp = dis.readInt();
            BattleScene.mpBonus = dis.readInt();
            BattleScene.pAtkBase = dis.readInt();
            BattleScene.speedBase = dis.readInt();
            BattleScene.enduranceBase = dis.readInt();
            BattleScene.mAtkBase = dis.readInt();
            BattleScene.magicBase = dis.readInt();
            tileMap.mapId = dis.readInt();
            BattleScene.tileX = dis.readInt();
            BattleScene.tileY = dis.readInt();
            saveFlag = dis.readByte();
            BattleScene.equipped = new Equipment[3];
            for (int idx = 0; idx < 3; idx++)
            {
                BattleScene.equipped[idx] = new Equipment();
            }

            for (int idx = 0; idx < 3; idx++)
            {
                BattleScene.equipped[idx].load(dis);
            }

            BattleScene.bagItems = new Equipment[32];
            for (int idx = 0; idx < 32; idx++)
            {
                BattleScene.bagItems[idx] = new Equipment();
            }

            for (int idx = 0; idx < 32; idx++)
            {
                BattleScene.bagItems[idx].load(dis);
            }

            BattleScene.recalcBaseStats();
            BattleScene.recalcBonuses();
            BattleScene.actionState = 8;

            BattleState.hp = dis.readInt();
            BattleState.mp = dis.readInt();
            BattleState.baseAttack = dis.readInt();
            BattleState.baseSpeed = dis.readInt();
            BattleState.baseEndurance = dis.readInt();
            BattleState.baseIntellect = dis.readInt();
            BattleState.baseWisdom = dis.readInt();
            BattleState.satiety = dis.readByte();
            for (int row = 0; row < BattleState.capturedPets.length; row++)
            {
                for (int col = 0; col < BattleState.capturedPets[0].length; col++)
                {
                    BattleState.capturedPets[row][col] = dis.readByte();
                }
            }

            // Companion stats are recalculated only after the pet grid has been read, and
            // colorScheme is the last value in the record.
            BattleState.recalcStats();
            colorScheme = dis.readInt();
        }
        catch (IOException e)
        {
            System.out.println(e);
        }
        catch (RecordStoreException e)
        {
            System.out.println(e);
        }
        finally
        {
            if (dis != null)
            {
                try
                {
                    dis.close();
                }
                catch (IOException e2)
                {
                }
            }
            if (bais != null)
            {
                try
                {
                    bais.close();
                }
                catch (IOException e2)
                {
                }
            }
            if (recordStore != null)
            {
                try
                {
                    recordStore.closeRecordStore();
                }
                catch (RecordStoreException e2)
                {
                }
            }
        }
    }

    /**
     * Reads just the start of a slot's record to fill one row of MainMenu.heroStats for the slot
     * list. Row slot-1 receives: level, exp, hp, max HP as maxHp plus hpBonus, mp, max MP as maxMp
     * plus mpBonus, the five base stats, and mapId in index 11. statPoints, the tile position and
     * saveFlag are read only to step past them.
     */
    public static void loadSlotStatus(int slot)
    {
        RecordStore recordStore = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;

        try
        {
            recordStore = RecordStore.openRecordStore(textTable.getText((new StringBuffer()).append("mainCanvas.game_Data").append(slot).toString()), false);
            byte[] data = recordStore.getRecord(1);
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);

            MainMenu.heroStats[slot - 1][0] = dis.readByte();
            MainMenu.heroStats[slot - 1][1] = dis.readInt();
            dis.readByte();

            MainMenu.heroStats[slot - 1][2] = dis.readInt();
            // The two ints read here are the stored maxHp and hpBonus, in save order, added to
            // give the total shown in the list; the MP pair is handled the same way below.
            int maxHp = dis.readInt() + dis.readInt();
            MainMenu.heroStats[slot - 1][3] = maxHp;

            MainMenu.heroStats[slot - 1][4] = dis.readInt();
            int maxMp = dis.readInt() + dis.readInt();
            MainMenu.heroStats[slot - 1][5] = maxMp;

            MainMenu.heroStats[slot - 1][6] = dis.readInt();
            MainMenu.heroStats[slot - 1][7] = dis.readInt();
            MainMenu.heroStats[slot - 1][8] = dis.readInt();
            MainMenu.heroStats[slot - 1][9] = dis.readInt();
            MainMenu.heroStats[slot - 1][10] = dis.readInt();
            MainMenu.heroStats[slot - 1][11] = dis.readInt();

            dis.readInt();
            dis.readInt();
            dis.readByte();
        }
        catch (IOException e)
        {
            System.out.println(e);
        }
        catch (RecordStoreException e)
        {
            System.out.println(e);
        }
        finally
        {
            if (dis != null)
            {
                try
                {
                    dis.close();
                }
                catch (IOException e2)
                {
                }
            }
            if (bais != null)
            {
                try
                {
                    bais.close();
                }
                catch (IOException e2)
                {
                }
            }
            if (recordStore != null)
            {
                try
                {
                    recordStore.closeRecordStore();
                }
                catch (RecordStoreException e2)
                {
                }
            }
        }
    }

}
