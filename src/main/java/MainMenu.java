/*
 * Runs the title menu as static fields and a small state machine: menuState 0 is the main list, 1
 * to 5 open the new-game slots, continue slots, help pages, sound toggle and about text, and 6 is
 * acted on by checkExit. initMenu loads text, images, the three save-slot summaries and music
 * while feeding the loading bar, and paint and updateMenu then both dispatch on menuState. The
 * paint methods record where the last text line ended (textY, aboutY), and the update methods read
 * those values to decide whether scrolling may go on, so scroll limits always use the previous
 * paint. Leaving the menu goes through SceneTransition with the menu as previous screen 2.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenu {
    public static MainMenu instance;
    private static Image background;
    private static Image selectImage;
    private static int selectX;
    private static int selectY;
    /**
     * One row of twelve ints per save slot; a nonzero entry 0 marks an occupied slot, entry 11
     * picks the map-name key, and entries 2 to 10 are the figures shown in an expanded slot box.
     */
    public static int[][] heroStats;
    /**
     * Runs 1 to 6 with wrap-around; it is both the suffix of the label key and the menuState that
     * FIRE selects.
     */
    private static int menuIndex;
    /**
     * 0 main list, 1 new game, 2 continue, 3 help, 4 sound, 5 about, 6 exit; updateMenu sends any
     * value it does not list to the main-list keys.
     */
    public static int menuState;
    /**
     * Used only in the new-game state: 0 while a slot is chosen, 1 while the overwrite
     * confirmation is open.
     */
    private static int subState;
    /**
     * Zero-based slot cursors; initMenu does not reset them, so each keeps its last position
     * across visits.
     */
    private static int newGameSlot;
    /**
     * 0 selects cancel and 1 selects yes in the confirmation box.
     */
    private static int confirmIndex;
    private static int continueSlot;
    public static MidiPlayer bgm;
    private static int panelX;
    private static int panelY;
    private static int panelWidth;
    private static int panelHeight;
    /**
     * Top y of the first help line; equals scrollBase at rest and drops by one line pitch per DOWN
     * press.
     */
    public static int scrollTarget;
    /**
     * panelY + 9, the top of the help text clip and the highest value scrollTarget may reach.
     */
    public static int scrollBase;
    private static int textY;
    public static int helpPage;
    public static int helpPageCount;
    /**
     * Top y of the about text; starts at 24, the top of its clip, and moves in steps of 8.
     */
    private static int aboutStart;
    /**
     * Bottom of the about text as of the last paint, which scrollAbout compares with the clip
     * bottom.
     */
    private static int aboutY;
    /**
     * DOWN sets scrollUp and UP sets scrollDown; both stay set until releaseScroll clears them.
     */
    private static boolean scrollUp;
    private static boolean scrollDown;

    public MainMenu() {
        instance = this;
    }

    /**
     * Rebuilds the menu each time screen 2 is entered; each advanceProgress call moves the loading
     * bar one tenth. Text tables are loaded only when still null and kept afterwards, while
     * cursor, state and substate are reset here, which also clears a confirmation left open when a
     * new game was started.
     */
    public static void initMenu() {
        MainCanvas.flagD = false;
        MainCanvas.loadSystemData();
        if (MainCanvas.textTableB == null) {
            MainCanvas.textTableB = new TextTable("/story.txt");
        }
        if (MainCanvas.textTableC == null) {
            MainCanvas.textTableC = new TextTable("/tactic.txt");
            SceneTransition.advanceProgress();
        }
        MainMenu.menuIndex = 1;
        MainMenu.menuState = 0;
        MainMenu.subState = 0;
        MainMenu.confirmIndex = 0;
        if (selectImage == null) {
            MainMenu.selectImage = ImageLoader.loadImage("/menu_select.png");
        }
        // Centers the selection image on a point two character widths plus 4 pixels left of screen
        // center, resting on the bottom edge.
        MainMenu.selectX = ScreenMetrics.screenWidth / 2 - (ScreenMetrics.cachedCharWidth * 2 + 4) - MainMenu.selectImage.getWidth() / 2;
        MainMenu.selectY = ScreenMetrics.screenHeight - MainMenu.selectImage.getHeight();
        SceneTransition.advanceProgress();
        // A fresh array on each entry, so every row starts at zero, which reads as an empty slot;
        // the slot numbers passed are 1-based while the rows are 0-based.
        MainMenu.heroStats = new int[3][12];
        for (int index = 0; index < 3; index++) {
            MainCanvas.loadSlotStatus(index + 1);
        }
        // Music starts only when sound is enabled; otherwise bgm may stay null, which updateSound
        // checks.
        if (MainCanvas.soundEnabled) {
            MainMenu.bgm = new MidiPlayer("/menu_BGM.mid", "audio/midi", true, false);
            if (!MainMenu.bgm.playing) {
                MainMenu.bgm.play();
            }
        }
        SceneTransition.advanceProgress();
        // The help panel keeps an 8-pixel margin on every side; e.g. a 176x208 screen gives a
        // 160x192 panel at (8, 8), and help text starts at y = 17.
        MainMenu.panelWidth = ScreenMetrics.screenWidth - 16;
        MainMenu.panelHeight = ScreenMetrics.screenHeight - 16;
        MainMenu.panelX = ScreenMetrics.screenWidth / 2 - MainMenu.panelWidth / 2;
        MainMenu.panelY = ScreenMetrics.screenHeight / 2 - MainMenu.panelHeight / 2;
        MainMenu.scrollBase = MainMenu.panelY + 9;
        MainMenu.scrollTarget = MainMenu.scrollBase;
        MainMenu.aboutStart = 24;
        SceneTransition.advanceProgress();
    }

    /**
     * Drops the images so they are loaded again on the next visit; paint and initMenu reload them
     * lazily when null. Text tables and the music player are not touched here.
     */
    public static void unloadMenu() {
        MainMenu.background = null;
        MainMenu.selectImage = null;
        if (PurchaseScreen.textFont != null) {
            PurchaseScreen.textFont.release();
            PurchaseScreen.textFont = null;
        }
    }

    public static void paint(final Graphics graphics) {
        // The clip is reset first because the about panel narrows it while drawing its markers.
        graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        if (MainMenu.background == null) {
            MainMenu.background = ImageLoader.loadImage("/menu_background.png");
        }
        // Anchor 36 is BOTTOM|LEFT, pinning the background to the bottom-left corner of the
        // screen.
        graphics.drawImage(MainMenu.background, 0, ScreenMetrics.screenHeight, 36);
        // The label key is built from menuIndex, so the text at the bottom follows the cursor;
        // states 0 and 6 draw only this base, the others overlay their panel.
        MainCanvas.drawBitmapText(graphics, MainCanvas.textTable.getText("menuRes.menu_Txt_" + MainMenu.menuIndex), 99, 33, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight - 4, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, true, 0);
        switch (MainMenu.menuState) {
            case 1: {
                paintNewGameSlots(graphics);
                break;
            }
            case 2: {
                paintContinueSlots(graphics);
                break;
            }
            case 3: {
                paintHelp(graphics);
                break;
            }
            case 4: {
                paintSound(graphics);
                break;
            }
            case 5: {
                paintAbout(graphics);
                break;
            }
        }
    }

    public static void paintHelp(final Graphics graphics) {
        MainCanvas.drawWindow(graphics, MainMenu.panelX + MainMenu.panelWidth / 2, MainMenu.panelY + MainMenu.panelHeight / 2, MainMenu.panelWidth, MainMenu.panelHeight, true);
        // The up and down arrows are drawn whether or not the text can still scroll.
        MainCanvas.drawSelectArrow(graphics, MainMenu.panelX + MainMenu.panelWidth / 2, MainMenu.panelY + 3, 0);
        MainCanvas.drawSelectArrow(graphics, MainMenu.panelX + MainMenu.panelWidth / 2, MainMenu.panelY + MainMenu.panelHeight - 3, 1);
        // textY ends up just below the last drawn line; updateHelp uses it to limit scrolling
        MainMenu.textY = MainMenu.scrollTarget;
        // drawDelimitedLines' return value plus one, times the line pitch fontHeight + 1, is added
        // to the start y; the wrap width in characters is the text width over cjkCharWidth, minus
        // one, e.g. (160 - 16) / 12 - 1 = 11.
        MainMenu.textY += (ScreenMetrics.fontHeight + 1) * (1 + MainCanvas.drawDelimitedLines(graphics, MainCanvas.textTable.getText("help." + (MainMenu.helpPage + 1)), (MainMenu.panelWidth - 16) / ScreenMetrics.cjkCharWidth - 1, 0, MainMenu.panelX + 9, MainMenu.textY, 1, MainMenu.panelX + 9, MainMenu.panelY + 9, MainMenu.panelWidth - 18, MainMenu.panelHeight - 18, 16777215, false, 0));
        // Side arrows appear only where a previous or next page exists.
        if (MainMenu.helpPage > 0) {
            MainCanvas.drawSelectArrow(graphics, MainMenu.panelX + 3, MainMenu.panelY + MainMenu.panelHeight / 2, 2);
        }
        if (MainMenu.helpPage < MainMenu.helpPageCount - 1) {
            MainCanvas.drawSelectArrow(graphics, MainMenu.panelX + MainMenu.panelWidth - 3, MainMenu.panelY + MainMenu.panelHeight / 2, 3);
        }
        MainCanvas.drawSoftKeyRight(graphics);
    }

    /**
     * Lays the about paragraphs out downward from aboutStart, leaving aboutY just past the last
     * one for scrollAbout.
     */
    private static void paintAbout(final Graphics graphics) {
        MainCanvas.drawWindow(graphics, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, ScreenMetrics.screenWidth - 32, ScreenMetrics.screenHeight - 32, true);
        // Each 7x7 clip shows one frame of selectTriImage: the top marker draws the image 7 pixels
        // further left so its second frame shows, the bottom marker shows the first frame.
        graphics.setClip(ScreenMetrics.screenWidth - 16 - 10, 19, 7, 7);
        graphics.drawImage(MainCanvas.selectTriImage, ScreenMetrics.screenWidth - 16 - 10 - 7, 19, 0);
        graphics.setClip(ScreenMetrics.screenWidth - 16 - 10, ScreenMetrics.screenHeight - 16 - 10, 7, 7);
        graphics.drawImage(MainCanvas.selectTriImage, ScreenMetrics.screenWidth - 16 - 10, ScreenMetrics.screenHeight - 16 - 10, 0);
        MainMenu.aboutY = MainMenu.aboutStart;
        // The paragraph count comes from about.sum, with keys about.1 upward.
        for (int index = 0; index < MainCanvas.textTable.getInt("about.sum"); ++index) {
            // Paragraphs are spaced by fontHeight without the extra pixel used in help and clipped
            // to the band from y = 24 to screenHeight - 24.
            MainMenu.aboutY += ScreenMetrics.fontHeight * (1 + MainCanvas.drawDelimitedLines(graphics, MainCanvas.textTable.getText("about." + (index + 1)), (ScreenMetrics.screenWidth - 48) / ScreenMetrics.cjkCharWidth - 1, 0, 24, MainMenu.aboutY, 1, 0, 24, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - 48, 16777215, false, 0));
        }
        MainCanvas.drawSoftKeyRight(graphics);
    }

    /**
     * Slot boxes are centered at screenHeight / 7 times 2, 4 and 6, minus 6; e.g. screenHeight 208
     * gives y = 52, 110 and 168. Only the cursor slot is expanded, and slots drawn after it paint
     * over it where they overlap.
     */
    private static void paintContinueSlots(final Graphics graphics) {
        for (int index = 0; index < 3; ++index) {
            if (index == MainMenu.continueSlot) {
                paintSaveSlot(graphics, index, true, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 7 * (index * 2 + 2) - 6);
            }
            else {
                paintSaveSlot(graphics, index, false, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 7 * (index * 2 + 2) - 6);
            }
        }
    }

    private static void paintNewGameSlots(final Graphics graphics) {
        for (int index = 0; index < 3; ++index) {
            if (index == MainMenu.newGameSlot) {
                paintSaveSlot(graphics, index, true, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 7 * (index * 2 + 2) - 6);
            }
            else {
                paintSaveSlot(graphics, index, false, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 7 * (index * 2 + 2) - 6);
            }
        }
        // The confirmation box is drawn after all slots so it covers the chosen slot.
        switch (MainMenu.subState) {
            case 1: {
                for (int index = 0; index < 3; ++index) {
                    if (index == MainMenu.newGameSlot) {
                        paintConfirmBox(graphics, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 7 * (index * 2 + 2) - 6);
                    }
                }
                break;
            }
        }
    }

    /**
     * Draws an 84x36 box of three 12-pixel rows: title at top, cancel at top + 12, yes at top +
     * 24; confirmIndex 0 puts the 13-pixel highlight at top + 12, and 1 puts it at top + 24.
     */
    private static void paintConfirmBox(final Graphics graphics, final int centerX, final int centerY) {
        final int width = 84;
        final int height = 36;
        final int left = centerX - width / 2;
        final int top = centerY - height / 2;
        MainCanvas.drawWindow(graphics, centerX, centerY, width, height, true);
        // highlight sits on the "cancel" row (index 0) or the "yes" row (index 1)
        MainCanvas.drawBox(graphics, left + 1, top + 12 * (1 + MainMenu.confirmIndex), width - 2, 13);
        MainCanvas.drawTextBlock(graphics, MainCanvas.textTable.getText("menuRes.confirm"), 99, 17, left + width / 2, top, 0, 16777215, false, 0);
        MainCanvas.drawTextBlock(graphics, MainCanvas.textTable.getText("menuRes.cancel"), 99, 17, left + width / 2, top + 12, 0, 16777215, false, 0);
        MainCanvas.drawTextBlock(graphics, MainCanvas.textTable.getText("menuRes.yes"), 99, 17, left + width / 2, top + 24, 0, 16777215, false, 0);
    }

    /**
     * Draws one slot either compact, with entry 0, a label and the map name on one line, or
     * expanded, adding the pairs from entries 2-3 and 4-5 and a row of five figures from entries 6
     * to 10.
     */
    private static void paintSaveSlot(final Graphics graphics, final int slot, final boolean selected, final int centerX, final int centerY) {
        int width;
        int height;
        if (selected) {
            // Expanded width is twelve characters plus 2, capped at screenWidth - 4; e.g.
            // charWidth 12 on a 128-wide screen gives 146, capped to 124.
            width = ((ScreenMetrics.cachedCharWidth * 12 + 2 < ScreenMetrics.screenWidth - 4) ? (ScreenMetrics.cachedCharWidth * 12 + 2) : (ScreenMetrics.screenWidth - 4));
            height = ScreenMetrics.cachedFontHeight * 4;
        }
        else {
            width = ScreenMetrics.cachedCharWidth * 8 + 2;
            height = ScreenMetrics.cachedFontHeight * 2 + 2;
        }
        MainCanvas.drawWindow(graphics, centerX, centerY, width, height, true);
        // A zero entry 0 is treated as an empty slot here and by the continue and new-game
        // handlers.
        if (MainMenu.heroStats[slot][0] != 0) {
            if (!selected) {
                MainCanvas.drawNumber(graphics, centerX - width / 2 + 2, centerY - ScreenMetrics.cachedFontHeight / 2 + 4, MainMenu.heroStats[slot][0], 0, 0);
                MainCanvas.drawTextBlock(graphics, MainCanvas.textTable.getText("statusRes.playerTxt_" + 1).substring(1, 2), 99, 0, centerX - width / 2 + 2 + 15, centerY - ScreenMetrics.cachedFontHeight / 2, 1, 16777215, false, 0);
                MainCanvas.drawTextBlock(graphics, MainCanvas.textTable.getText("map.name_" + MainMenu.heroStats[slot][11]), 99, 0, centerX, centerY - ScreenMetrics.cachedFontHeight / 2, 1, 16777215, false, 0);
            }
            else {
                MainCanvas.drawNumber(graphics, centerX - width / 2 + 2, centerY - height / 2 + 6, MainMenu.heroStats[slot][0], 0, 0);
                MainCanvas.drawBitmapText(graphics, MainCanvas.textTable.getText("statusRes.playerTxt_" + 1).substring(1, 2), 12, 0, centerX - width / 2 + 2 + 15, centerY - height / 2 + 2, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 0);
                MainCanvas.drawBitmapText(graphics, MainCanvas.textTable.getText("map.name_" + MainMenu.heroStats[slot][11]), 12, 0, centerX, centerY - height / 2 + 2, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 0);
                MainCanvas.drawBitmapText(graphics, MainCanvas.textTable.getText("statusRes.playerTxt_" + 1).substring(4, 6), 12, 0, centerX - width / 2 + 2, centerY - ScreenMetrics.cachedFontHeight / 2, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 0);
                MainCanvas.drawBitmapText(graphics, MainCanvas.textTable.getText("statusRes.playerTxt_" + 1).substring(6, 8), 12, 0, centerX, centerY - ScreenMetrics.cachedFontHeight / 2, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 0);
                MainCanvas.drawNumberPair(graphics, centerX - width / 2 + 2 + ScreenMetrics.cachedCharWidth * 2, centerY - ScreenMetrics.cachedFontHeight / 2 + 4, MainMenu.heroStats[slot][2], MainMenu.heroStats[slot][3], 0, 0);
                MainCanvas.drawNumberPair(graphics, centerX + ScreenMetrics.cachedCharWidth * 2, centerY - ScreenMetrics.cachedFontHeight / 2 + 4, MainMenu.heroStats[slot][4], MainMenu.heroStats[slot][5], 0, 0);
                // Column i sits i * 2 character widths from the left edge; its label is character
                // 2i of playerTxt_3 and its value is entry 6 + i, shifted right by one character
                // width minus 4.
                for (int index = 0; index < 5; ++index) {
                    MainCanvas.drawBitmapText(graphics, MainCanvas.textTable.getText("statusRes.playerTxt_" + 3).substring(0 + index * 2, 1 + index * 2), 12, 0, centerX - width / 2 + 2 + index * (ScreenMetrics.cachedCharWidth * 2), centerY + ScreenMetrics.cachedFontHeight / 2, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 0);
                    MainCanvas.drawNumber(graphics, centerX - width / 2 + 2 + ScreenMetrics.cachedCharWidth - 4 + index * (ScreenMetrics.cachedCharWidth * 2), centerY + ScreenMetrics.cachedFontHeight / 2 + 4, MainMenu.heroStats[slot][6 + index], 0, 0);
                }
            }
        }
        else {
            // The no-data text is centered in the slot and clipped to its box.
            MainCanvas.drawBitmapText(graphics, MainCanvas.textTable.getText("menuRes.no_Data"), 12, 17, centerX, centerY, 1, centerX - width / 2, centerY - height / 2, width, height, 16777215, false, 0);
        }
    }

    /**
     * Draws a 108x24 box with the title row at top and the on/off row 12 pixels below; the text
     * follows soundEnabled, which updateSound changes at once.
     */
    private static void paintSound(final Graphics graphics) {
        String soundText;
        if (MainCanvas.soundEnabled) {
            soundText = MainCanvas.textTable.getText("menuRes.sound_On");
        }
        else {
            soundText = MainCanvas.textTable.getText("menuRes.sound_Off");
        }
        final int width = 108;
        final int height = 24;
        final int left = ScreenMetrics.screenWidth / 2 - width / 2;
        final int top = ScreenMetrics.screenHeight / 2 - height / 2;
        MainCanvas.drawWindow(graphics, left + width / 2, top + height / 2, width, height, true);
        MainCanvas.drawTextBlock(graphics, MainCanvas.textTable.getText("menuRes.menu_Txt_4"), 99, 17, left + width / 2, top, 0, 16777215, false, 0);
        MainCanvas.drawTextBlock(graphics, soundText, 99, 17, left + width / 2, top + 12, 0, 16777215, false, 0);
    }

    /**
     * Movement here depends on the held flags rather than the last key, so it repeats on every
     * call while a flag stays set.
     */
    public static void updateAbout() {
        switch (MainMenu.menuState) {
            case 5: {
                scrollAbout();
                break;
            }
        }
    }

    /**
     * Moves the text up 8 pixels while its bottom is still below the clip bottom at screenHeight -
     * 24, and down 8 until aboutStart is back at 24; since aboutStart moves from 24 only in steps
     * of 8, it lands on 24 exactly. If both flags are set, moving up wins.
     */
    private static void scrollAbout() {
        if (MainMenu.scrollUp) {
            if (MainMenu.aboutY > ScreenMetrics.screenHeight - 24) {
                MainMenu.aboutStart -= 8;
            }
        }
        else if (MainMenu.scrollDown && MainMenu.aboutStart < 24) {
            MainMenu.aboutStart += 8;
        }
    }

    /**
     * Each handler reads both lastGameAction and lastKeyCode, so one call can act on a game action
     * and a key code together.
     */
    public static void updateMenu() {
        switch (MainMenu.menuState) {
            case 1: {
                updateNewGame();
                break;
            }
            case 2: {
                updateContinue();
                break;
            }
            case 3: {
                updateHelp();
                break;
            }
            case 4: {
                updateSound();
                break;
            }
            case 5: {
                handleAboutKeys();
                break;
            }
            default: {
                updateMainKeys();
                break;
            }
        }
    }

    /**
     * Key code -7 leaves help from any page. Changing page resets the scroll to the top of the new
     * page.
     */
    public static void updateHelp() {
        switch (MainCanvas.lastKeyCode) {
            case -7: {
                MainMenu.menuState = 0;
                break;
            }
        }
        switch (MainCanvas.lastGameAction) {
            case Canvas.UP: {
                // One step is fontHeight + 1, the line pitch paintHelp uses, so each press moves
                // exactly one line.
                if (MainMenu.scrollTarget < MainMenu.scrollBase) {
                    MainMenu.scrollTarget += ScreenMetrics.fontHeight + 1;
                    break;
                }
                break;
            }
            case Canvas.DOWN: {
                // textY from the previous paint must still be below the bottom of the text clip,
                // scrollBase + panelHeight - 18, for DOWN to scroll further.
                if (MainMenu.textY > MainMenu.scrollBase + MainMenu.panelHeight - 18) {
                    MainMenu.scrollTarget -= ScreenMetrics.fontHeight + 1;
                    break;
                }
                break;
            }
            case Canvas.LEFT: {
                if (MainMenu.helpPage > 0) {
                    --MainMenu.helpPage;
                    MainMenu.scrollTarget = MainMenu.scrollBase;
                    break;
                }
                break;
            }
            case Canvas.RIGHT: {
                if (MainMenu.helpPage < MainMenu.helpPageCount - 1) {
                    ++MainMenu.helpPage;
                    MainMenu.scrollTarget = MainMenu.scrollBase;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Only sets flags; scrollAbout moves the text and releaseScroll stops it.
     */
    private static void handleAboutKeys() {
        switch (MainCanvas.lastGameAction) {
            case Canvas.UP: {
                MainMenu.scrollDown = true;
                break;
            }
            case Canvas.DOWN: {
                MainMenu.scrollUp = true;
                break;
            }
        }
        switch (MainCanvas.lastKeyCode) {
            case -7: {
                MainMenu.menuState = 0;
                break;
            }
        }
    }

    /**
     * The cursor wraps within 0 to 2; key code -7 returns to the main list.
     */
    private static void updateContinue() {
        switch (MainCanvas.lastGameAction) {
            case Canvas.UP: {
                --MainMenu.continueSlot;
                if (MainMenu.continueSlot < 0) {
                    MainMenu.continueSlot = 2;
                    break;
                }
                break;
            }
            case Canvas.DOWN: {
                ++MainMenu.continueSlot;
                if (MainMenu.continueSlot > 2) {
                    MainMenu.continueSlot = 0;
                    break;
                }
                break;
            }
            case Canvas.FIRE: {
                // Only occupied slots load, so FIRE on an empty slot does nothing; saveSlot is
                // stored 1-based.
                if (MainMenu.heroStats[MainMenu.continueSlot][0] != 0) {
                    MainCanvas.saveSlot = MainMenu.continueSlot + 1;
                    MainCanvas.loadGameData(MainCanvas.saveSlot);
                    // Map 1 resumes in screen 8 with map id 1; any other map resumes in screen 9
                    // on that map, both leaving from screen 2.
                    switch (MainCanvas.tileMap.mapId) {
                        case 1: {
                            SceneTransition.startTransition(2, 0, 8, 1);
                            break;
                        }
                        default: {
                            SceneTransition.startTransition(2, 0, 9, MainCanvas.tileMap.mapId);
                            break;
                        }
                    }
                    break;
                }
                break;
            }
        }
        switch (MainCanvas.lastKeyCode) {
            case -7: {
                MainMenu.menuState = 0;
                break;
            }
        }
    }

    /**
     * LEFT switches sound on and RIGHT off, taking effect immediately; leaving with FIRE or key
     * codes -6 and -7 stores the setting through saveSystemData.
     */
    private static void updateSound() {
        switch (MainCanvas.lastGameAction) {
            case Canvas.LEFT: {
                // A player is created only when sound was off, so a repeated LEFT does not start a
                // second one.
                if (!MainCanvas.soundEnabled) {
                    MainMenu.bgm = new MidiPlayer("/menu_BGM.mid", "audio/midi", true, false);
                    if (!MainMenu.bgm.playing) {
                        MainMenu.bgm.play();
                    }
                }
                MainCanvas.soundEnabled = true;
                break;
            }
            case Canvas.RIGHT: {
                // bgm is null if sound was off when initMenu ran, hence the null test before
                // stopping.
                if (MainCanvas.soundEnabled && MainMenu.bgm != null && MainMenu.bgm.playing) {
                    MainMenu.bgm.stop();
                }
                MainCanvas.soundEnabled = false;
                break;
            }
            case Canvas.FIRE: {
                MainMenu.menuState = 0;
                MainCanvas.saveSystemData();
                break;
            }
        }
        switch (MainCanvas.lastKeyCode) {
            case -6:
            case -7: {
                MainMenu.menuState = 0;
                MainCanvas.saveSystemData();
                break;
            }
        }
    }

    /**
     * The cursor wraps within 1 to 6.
     */
    private static void updateMainKeys() {
        switch (MainCanvas.lastGameAction) {
            case Canvas.UP: {
                --MainMenu.menuIndex;
                if (MainMenu.menuIndex < 1) {
                    MainMenu.menuIndex = 6;
                    break;
                }
                break;
            }
            case Canvas.DOWN: {
                ++MainMenu.menuIndex;
                if (MainMenu.menuIndex > 6) {
                    MainMenu.menuIndex = 1;
                    break;
                }
                break;
            }
            case Canvas.FIRE: {
                // The cursor value becomes the state directly, so label order and state numbers
                // must match. Help and about reset scroll and page each time they open; other
                // states open with their previous values, and state 6 is acted on by checkExit.
                MainMenu.menuState = MainMenu.menuIndex;
                if (MainMenu.menuState == 3) {
                    MainMenu.scrollTarget = MainMenu.scrollBase;
                    MainMenu.helpPage = 0;
                    MainMenu.helpPageCount = MainCanvas.textTable.getInt("help.sum");
                    break;
                }
                if (MainMenu.menuState == 5) {
                    MainMenu.aboutStart = 24;
                    break;
                }
                if (MainMenu.menuState == 4) {
                    break;
                }
                break;
            }
        }
    }

    /**
     * subState chooses between slot selection and the overwrite confirmation.
     */
    private static void updateNewGame() {
        switch (MainMenu.subState) {
            case 0: {
                updateSlotSelect();
                break;
            }
            case 1: {
                updateSlotConfirm();
                break;
            }
        }
    }

    private static void updateSlotSelect() {
        switch (MainCanvas.lastGameAction) {
            case Canvas.UP: {
                // The cursor wraps within 0 to 2.
                --MainMenu.newGameSlot;
                if (MainMenu.newGameSlot < 0) {
                    MainMenu.newGameSlot = 2;
                    break;
                }
                break;
            }
            case Canvas.DOWN: {
                ++MainMenu.newGameSlot;
                if (MainMenu.newGameSlot > 2) {
                    MainMenu.newGameSlot = 0;
                    break;
                }
                break;
            }
            case Canvas.FIRE: {
                // an occupied slot asks for confirmation before it is overwritten
                if (MainMenu.heroStats[MainMenu.newGameSlot][0] != 0) {
                    MainMenu.subState = 1;
                    break;
                }
                // An empty slot starts a new game at once: saveSlot is stored 1-based and the
                // transition goes from the menu, screen 2, to screen 5.
                MainCanvas.saveSlot = MainMenu.newGameSlot + 1;
                SceneTransition.startTransition(2, 0, 5, 0);
                break;
            }
        }
        switch (MainCanvas.lastKeyCode) {
            case -7: {
                MainMenu.menuState = 0;
                break;
            }
        }
    }

    /**
     * The cursor wraps between 0 and 1. Cancel or key code -7 closes the box and puts the cursor
     * back on cancel; yes starts the new game in the chosen slot exactly as for an empty one,
     * leaving subState at 1 until initMenu resets it.
     */
    private static void updateSlotConfirm() {
        switch (MainCanvas.lastGameAction) {
            case Canvas.UP: {
                --MainMenu.confirmIndex;
                if (MainMenu.confirmIndex < 0) {
                    MainMenu.confirmIndex = 1;
                    break;
                }
                break;
            }
            case Canvas.DOWN: {
                ++MainMenu.confirmIndex;
                if (MainMenu.confirmIndex > 1) {
                    MainMenu.confirmIndex = 0;
                    break;
                }
                break;
            }
            case Canvas.FIRE: {
                switch (MainMenu.confirmIndex) {
                    case 0: {
                        MainMenu.subState = 0;
                        MainMenu.confirmIndex = 0;
                        break;
                    }
                    case 1: {
                        MainCanvas.saveSlot = MainMenu.newGameSlot + 1;
                        SceneTransition.startTransition(2, 0, 5, 0);
                        break;
                    }
                }
                break;
            }
        }
        switch (MainCanvas.lastKeyCode) {
            case -7: {
                MainMenu.subState = 0;
                MainMenu.confirmIndex = 0;
                break;
            }
        }
    }

    /**
     * Clears both about-scroll flags, which ends continuous scrolling; it acts only in state 5.
     */
    public static void releaseScroll() {
        switch (MainMenu.menuState) {
            case 5: {
                clearScrollFlags();
                break;
            }
        }
    }

    private static void clearScrollFlags() {
        MainMenu.scrollDown = false;
        MainMenu.scrollUp = false;
    }

    /**
     * Starts the exit transition to screen 3 once the main list has selected entry 6; menuState
     * stays 6 afterwards.
     */
    public static void checkExit() {
        switch (MainMenu.menuState) {
            case 6: {
                SceneTransition.startTransition(2, 0, 3, 0);
                break;
            }
        }
    }
}
