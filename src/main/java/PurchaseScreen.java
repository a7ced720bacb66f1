/*
 * Runs an in-game purchase screen as a static state machine. `state` selects the offer: 0 is the
 * menu, 1–9 and 11 are offers, 12 is an update page and 13 is a blocked notice. Each offer keeps
 * its own step byte (intro, in progress, success, fail and sometimes bag-full) that picks its
 * page. handleKey moves between states and steps on input. updateScreen polls MainCanvas.uiState
 * while a step is in progress: it applies the reward and saves on uiState state 2, or shows the
 * fail page on 3. paint draws whatever state and step are current. When SmsConfig.isGprsEnabled(),
 * state 12 comes before the chosen offer, which is kept in returnState.
 */
import javax.microedition.lcdui.Graphics;

public class PurchaseScreen {
    /**
     * Set by the constructor; every other member is static and is shared by all callers whether or
     * not an instance exists.
     */
    public static PurchaseScreen instance;
    /**
     * updateCompletion leaves the update progress page only once this is true, then resumes
     * returnState.
     */
    public static boolean done = false;
    /**
     * Row pitch used for every text row, the divider offset and the button sizes; initialize sets
     * it back to 12.
     */
    public static int lineHeight = 12;
    /**
     * menuX and menuY are passed on to SceneTransition.startTransition when most exits leave the
     * screen.
     */
    private static int menuX;
    private static int menuY;
    /**
     * Selects the page: 0 menu, 1–6 the six menu offers, 7–9 the three passport variants, 11 the
     * rebirth offer, 12 the update page, 13 the blocked notice; other values draw only the empty
     * window and ignore keys.
     */
    public static byte state;
    /**
     * The step bytes share one pattern: 0 intro, 1 purchase running, 2 success, 3 fail. suite4Step
     * and suite5Step add 4 for a bag-full notice; suite2Step has its own seven steps, described at
     * paintEquipBody.
     */
    private static byte suite1Step;
    private static byte suite2Step;
    private static byte suite3Step;
    private static byte suite6Step;
    private static byte suite4Step;
    private static byte suite5Step;
    public static byte passportStep;
    public static byte suite7Step;
    /**
     * Highlighted menu row, kept within 0..5 by handleMenuInput.
     */
    private static byte menuIndex;
    /**
     * Highlighted row in the equipment list, kept within 0..6; the item type built from it is
     * levelIndex + 1.
     */
    private static byte levelIndex;
    /**
     * Horizontal offset of the progress marker, cycling through 0..50.
     */
    private static byte progressTick;
    /**
     * Item built when a list row is chosen; the card view and the progress and success pages read
     * its name, so it must be set before suite2Step reaches 2, 3 or 6.
     */
    private static Equipment pendingItem;
    public static BitmapLabel textFont;
    public static String label;
    /**
     * Offer state to resume after the update page in state 12.
     */
    public static byte returnState;
    /**
     * Page within state 12: 0 is the update prompt, 1 is the update running.
     */
    public static byte subState;

    public PurchaseScreen() { instance = this; }

    /**
     * Stores the exit coordinates and puts most step bytes and subState back to 0, so a fresh
     * visit starts on each offer's intro. The font is loaded only if it is not already held.
     */
    public static void initialize(int menuX, int menuY) { 
        // A font load failure is caught and printed, so the screen can still open; paint tries the
        // load again on its next call.
        try {
            PurchaseScreen.menuX = menuX;
            PurchaseScreen.menuY = menuY;
            suite1Step = 0;
            suite2Step = 0;
            suite3Step = 0;
            passportStep = 0;
            suite7Step = 0;
            suite4Step = 0;
            suite5Step = 0;
            subState= 0;
            if (textFont== null)
                textFont= new BitmapLabel(-3, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, "/txtRMB.bmf", false);
        }
        catch (Exception exception) {
            System.out.println("init StoreRes error");
            exception.printStackTrace();
        }
        // Set after the try block, so it holds even when the font load threw.
        lineHeight = 12;
    }

    /**
     * State 13 accepts only the confirm keys handled by handleCancel, which save and leave the
     * screen.
     */
    public static void showBlockedNotice() { state = 13; }

    /**
     * With GPRS enabled the state is also kept as returnState. This lets handleConfirm and
     * updateCompletion come back to it after the update page; without GPRS returnState is left
     * unchanged.
     */
    public static void setState(byte newState) {
            if (SmsConfig.isGprsEnabled()) {
                returnState = newState;
                state = newState;
            } else {
                state = newState;
            }
    }

    /**
     * textFont must be non-null here or release() throws a NullPointerException; paint and
     * initialize reload it after it is cleared.
     */
    public static void releaseFont() {
        textFont.release();
        textFont = null;
    }

    /**
     * Centres a 128- or 140-wide, 112-tall panel. On a 176×208 screen the width is 140, so panelX
     * = 88 − 70 = 18 and panelY = 104 − 56 = 48.
     */
    public static void paint(Graphics g) {
        int panelWidth;
        if (ScreenMetrics.screenWidth <= 128) { panelWidth = 128; }
        else { panelWidth = 140; }
        int panelHeight = 112;
        int panelX = ScreenMetrics.screenWidth / 2 - panelWidth / 2;
        int panelY = ScreenMetrics.screenHeight / 2 - panelHeight / 2;
        // Only in MainCanvas screen state 11 is the whole screen first filled with palette entry
        // 0; otherwise the panel is drawn over what is already there.
        if (MainCanvas.screenState == 11) {
            g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][0]);
            g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        }
        // drawWindow is given the panel centre, not its corner, so half the size is added back.
        MainCanvas.drawWindow(g, panelX + panelWidth / 2, panelY + panelHeight / 2, panelWidth, panelHeight, true);
        int contentY = panelY;
        // The font may have been released by releaseFont, so it is recreated here before any body
        // draws text.
        if (textFont== null)
            textFont= new BitmapLabel(-3, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, "/txtRMB.bmf", false);
        switch (state) {
            default: { break; }
            case 0: { paintSuiteMenu(g, contentY, panelX, panelWidth); break; }
            case 1: { paintSuite1Body(g, contentY, panelX, panelWidth); break; }
            case 2: { paintEquipBody(g, contentY, panelX, panelWidth); break; }
            case 3: { paintSuite3Body(g, contentY, panelX, panelWidth); break; }
            case 4: { paintSuite4Body(g, contentY, panelX, panelWidth); break; }
            case 5: { paintSuite5Body(g, contentY, panelX, panelWidth); break; }
            case 6: { paintSuite6Body(g, contentY, panelX, panelWidth); break; }
            case 7: case 8: case 9: { paintPassportBody(g, contentY, panelX, panelWidth); break; }
            case 11: { paintSuite7Body(g, contentY, panelX, panelWidth); break; }
            case 12: { paintPurchaseBody(g, contentY, panelX, panelWidth); break; }
            case 13: { paintBlockedNotice(g, contentY, panelX, panelWidth); break; }
        }
    }

    /**
     * subState 0 shows the update prompt and 1 the running update; with any other value nothing is
     * drawn in the panel.
     */
    private static void paintPurchaseBody(Graphics g, int y, int x, int width) {
        switch (subState) {
            case 0: { paintUpdateBody(g, y, x, width); break; }
            case 1: { paintProgress(g, MainCanvas.textTable.getText("RMB.update"), y, x, width); break; }
        }
    }

    private static void paintBlockedNotice(Graphics g, int y, int x, int width) {
        // The notice text starts just under the divider that is one row below the panel top.
        int textY = y + lineHeight;
        drawDivider(g, x, textY, x + width - 1, textY);
        textY += 2;
        // Hard-coded notice string rather than a textTable key, drawn with the same delimited-line
        // routine used nowhere else in this screen.
        MainCanvas.drawDelimitedLines(g, "对不起，您处于屏蔽地区，游戏即将结束", 9, 0, x + 2, textY, 0, 0, 0,
                ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xFFFFFF, false, 0);
        // Both buttons are drawn, but handleCancel treats either soft key the same way: save and
        // leave.
        paintGoOnButton(g);
        paintBackButton(g);
    }

    private static void paintSuite7Body(Graphics g, int y, int x, int width) {
        switch (suite7Step) {
            case 0: { paintRebirthBody(g, y, x, width); break; }
            case 1: { paintProgress(g, MainCanvas.textTable.getText("RMB.suite7"), y, x, width); break; }
            case 2: { paintSuccess(g, MainCanvas.textTable.getText("RMB.suite7"), y, x, width); break; }
            case 3: { paintFail(g, y, x, width); break; }
        }
    }

    /**
     * States 7, 8 and 9 share passportStep, so the step carries over if the state changes among
     * them.
     */
    private static void paintPassportBody(Graphics g, int y, int x, int width) {
        switch (passportStep) {
            case 0: { paintPassportDetail(g, y, x, width); break; }
            case 1: { paintProgress(g, MainCanvas.textTable.getText("RMB.suite6"), y, x, width); break; }
            case 2: { paintSuccess(g, MainCanvas.textTable.getText("RMB.passport"), y, x, width); break; }
            case 3: { paintFail(g, y, x, width); break; }
        }
    }

    private static void paintSuite4Body(Graphics g, int y, int x, int width) {
        switch (suite4Step) {
            case 0: { paintWordBody(g, y, x, width); break; }
            case 1: { paintProgress(g, MainCanvas.textTable.getText("RMB.suite4"), y, x, width); break; }
            case 2: { paintSuccess(g, MainCanvas.textTable.getText("RMB.suite4"), y, x, width); break; }
            case 3: { paintFail(g, y, x, width); break; }
            case 4: { paintFullNotice(g, 10, y, x, width); break; }
        }
    }

    private static void paintSuite5Body(Graphics g, int y, int x, int width) {
        switch (suite5Step) {
            case 0: { paintStoneBody(g, y, x, width); break; }
            case 1: { paintProgress(g, MainCanvas.textTable.getText("RMB.suite5"), y, x, width); break; }
            case 2: { paintSuccess(g, MainCanvas.textTable.getText("RMB.suite5"), y, x, width); break; }
            case 3: { paintFail(g, y, x, width); break; }
            case 4: { paintFullNotice(g, 10, y, x, width); break; }
        }
    }

    private static void paintSuite3Body(Graphics g, int y, int x, int width) {
        switch (suite3Step) {
            case 0: { paintPointBody(g, y, x, width); break; }
            case 1: { paintProgress(g, MainCanvas.textTable.getText("RMB.suite3"), y, x, width); break; }
            case 2: { paintSuccess(g, MainCanvas.textTable.getText("RMB.suite3"), y, x, width); break; }
            case 3: { paintFail(g, y, x, width); break; }
        }
    }

    /**
     * The "buying" header is left out on the update page (state 12), where the label already names
     * the update. The bar is a 57×5 outline with a 4×2 marker at barX + 2 + progressTick; at the
     * top tick of 50 the marker covers barX + 52..55, still inside the right edge at barX + 56.
     */
    private static void paintProgress(Graphics g, String label, int y, int x, int width) {
        if (state != 12)
            MainCanvas.drawLabel(g, MainCanvas.textTable.getText("RMB.buying"), x + width / 2, y, 17);
        int textY = y + lineHeight;
        drawDivider(g, x, textY, x + width - 1, textY);
        textY += 26;
            MainCanvas.drawTextSimple(g, label, 9, 17, x + width / 2, textY, 0, 0xFFFFFF, false, 0);
            int barY = textY + lineHeight;
            g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
            // The clip is reset before the bar so that a narrower clip left by the text call
            // cannot hide it.
            g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            int barX = x + (width - 57) / 2;
            g.drawRect(barX, barY, 57, 5);
            g.fillRect(barX + 2 + progressTick, barY + 2, 4, 2);
  
    }

    /**
     * Lays out the header, then the divider, then an intro line, the centred item or offer label
     * and a closing line, each one row apart; only the back button is offered.
     */
    private static void paintSuccess(Graphics g, String label, int y, int x, int width) {
        String text = MainCanvas.textTable.getText("RMB.success");
        MainCanvas.drawLabel(g, text, x + width / 2, y, 17);
        int textY = y + lineHeight;
        drawDivider(g, x, textY, x + width - 1, textY);
        textY += 2;
            MainCanvas.drawTextSimple(g, MainCanvas.textTable.getText("RMB.successIntro1"), 9, 0, x + 2, textY, 0, 0xFFFFFF, false, 0);
            textY += lineHeight;
            MainCanvas.drawTextSimple(g, label, 9, 17, x + width / 2, textY, 0, 0xFFFFFF, false, 0);
            textY += lineHeight;
            MainCanvas.drawTextSimple(g, MainCanvas.textTable.getText("RMB.successIntro2"), 9, 0, x + 2, textY, 0, 0xFFFFFF, false, 0);
        paintBackButton(g);
    }

    /**
     * The fail text sits three rows below the divider, roughly in the middle of the 112-pixel
     * panel.
     */
    private static void paintFail(Graphics g, int y, int x, int width) {
        String text = MainCanvas.textTable.getText("RMB.fail");
            MainCanvas.drawTextSimple(g, text, 99, 17, x + width / 2, y, 0, 0xFFFFFF, false, 0);
        int textY = y + lineHeight;
        drawDivider(g, x, textY, x + width - 1, textY);
        textY += 2 + lineHeight * 3;
        text = MainCanvas.textTable.getText("RMB.failIntro");
       		MainCanvas.drawTextSimple(g, text, 9, 17, x + width / 2, textY, 0, 0xFFFFFF, false, 0);
        paintBackButton(g);
    }

    private static void paintSuite1Body(Graphics g, int y, int x, int width) {
        switch (suite1Step) {
            case 0: { paintDoubleBody(g, y, x, width); break; }
            case 1: { paintProgress(g, MainCanvas.textTable.getText("RMB.suite1"), y, x, width); break; }
            case 2: { paintSuccess(g, MainCanvas.textTable.getText("RMB.suite1"), y, x, width); break; }
            case 3: { paintFail(g, y, x, width); break; }
        }
    }

    private static void paintSuite6Body(Graphics g, int y, int x, int width) {
        switch (suite6Step) {
            case 0: { paintLevelBody(g, y, x, width); break; }
            case 1: { paintProgress(g, MainCanvas.textTable.getText("RMB.suite6"), y, x, width); break; }
            case 2: { paintSuccess(g, MainCanvas.textTable.getText("RMB.suite6"), y, x, width); break; }
            case 3: { paintFail(g, y, x, width); break; }
        }
    }

    /**
     * Equipment steps: 0 intro, 1 item list, 2 purchase running, 3 success, 4 fail, 5 bag full, 6
     * item card. Steps 2, 3 and 6 read pendingItem.
     */
    private static void paintEquipBody(Graphics g, int y, int x, int width) {
        switch (suite2Step) {
            case 0: { paintEquipIntro(g, y, x, width); break; }
            case 1: { paintEquipList(g, y, x, width); break; }
            case 2: { paintProgress(g, pendingItem.name, y, x, width); break; }
            case 3: { paintSuccess(g, pendingItem.name, y, x, width); break; }
            case 4: { paintFail(g, y, x, width); break; }
            case 5: { paintFullNotice(g, 1, y, x, width); break; }
            case 6: { paintCharacterInfo(g); break; }
        }
    }

    private static void paintCharacterInfo(Graphics g) {
        // The card is placed at a fixed spot near the top, 40 pixels left of the screen centre,
        // not inside the panel.
        MainCanvas.drawEquipmentCard(g, pendingItem, ScreenMetrics.screenWidth / 2 - 40, 10);
        paintGoOnButton(g);
        paintBackButton(g);
    }

    /**
     * The limit is spliced between two text fragments (fullIntro1 + limit + fullIntro2). Suites 4
     * and 5 pass 10, matching the ten items they grant; the equipment offer passes 1.
     */
    private static void paintFullNotice(Graphics g, int limit, int y, int x, int width) {
        String text = MainCanvas.textTable.getText("RMB.full");
            MainCanvas.drawTextSimple(g, text, 99, 17, x + width / 2, y, 0, 0xFFFFFF, false, 0);
        int textY = y + lineHeight;
        drawDivider(g, x, textY, x + width - 1, textY);
        textY += 2 + lineHeight * 2;
        StringBuffer buffer = new StringBuffer(MainCanvas.textTable.getText("RMB.fullIntro1"));
        buffer.append(limit);
        buffer.append(MainCanvas.textTable.getText("RMB.fullIntro2"));
            MainCanvas.drawTextSimple(g, buffer.toString(), 9, 17, x + width / 2, textY, 0, 0xFFFFFF, false, 0);
        paintBackButton(g);
    }

    private static void paintEquipList(Graphics g, int y, int x, int width) {
        String text = MainCanvas.textTable.getText("RMB.suite2");
            MainCanvas.drawTextSimple(g, text, 99, 17, x + width / 2, y, 0, 0xFFFFFF, false, 0);
        int textY = y + lineHeight;
        drawDivider(g, x, textY, x + width - 1, textY);
        textY += 2;
        // The highlight box is drawn before the rows, so the text lies on top of it at row
        // levelIndex.
        MainCanvas.drawBox(g, x, textY + levelIndex * lineHeight, width, lineHeight + 1);
        // Seven rows, matching the 0..6 range of levelIndex in handleEquipList.
        for (int i = 0; i < 7; i++) {
            text = MainCanvas.textTable.getText(Equipment.itemNames[i] + ".name");

            // Keeps only characters 12–14 of each localized name, so every such name must be at
            // least 15 characters long or substring throws.
            text = text.substring(12,15);
                MainCanvas.drawTextSimple(g, text, 9, 17, x + width / 2, textY + i * lineHeight, 0, 0xFFFFFF, false, 0);
        }
        paintGoOnButton(g);
        paintBackButton(g);
    }

    private static void paintUpdateBody(Graphics g, int y, int x, int width) {
        String text = MainCanvas.textTable.getText("RMB.update");
            MainCanvas.drawTextSimple(g, text, 99, 17, x + width / 2, y, 0, 0xFFFFFF, false, 0);
        int textY = y + lineHeight;
        drawDivider(g, x, textY, x + width - 1, textY);
        textY += 2;
            // Drawn with format argument 10, where the other intro pages use 9 for the title; the
            // wrapped bodies use 9 or 10.
            MainCanvas.drawTextSimple(g, MainCanvas.textTable.getText("RMB.updateIntro"), 10, 0, x + 2, textY, 0, 0xFFFFFF, false, 0);
        paintGoOnButton(g);
        paintBackButton(g);
    }

    private static void paintRebirthBody(Graphics g, int y, int x, int width) {
        String text = MainCanvas.textTable.getText("RMB.suite7");
            MainCanvas.drawTextSimple(g, text, 99, 17, x + width / 2, y, 0, 0xFFFFFF, false, 0);
        int textY = y + lineHeight;
        drawDivider(g, x, textY, x + width - 1, textY);
        textY += 2;
            MainCanvas.drawWrappedText(g, MainCanvas.textTable.getText("RMB.rebirth"), 10, 0, x + 2, textY, 0, 0xFFFFFF, false, 0, true);
        paintGoOnButton(g);
        paintBackButton(g);
    }

    private static void paintPassportDetail(Graphics g, int y, int x, int width) {
        String text = MainCanvas.textTable.getText("RMB.suite6");
            MainCanvas.drawTextSimple(g, text, 99, 17, x + width / 2, y, 0, 0xFFFFFF, false, 0);
        int textY = y + lineHeight;
        drawDivider(g, x, textY, x + width - 1, textY);
        textY += 2;
        // Cleared so that the switch alone decides the text. This method is reached only through
        // paintPassportBody in states 7–9, so one of the cases always sets it.
        text = null;
        switch (state) {
            case 7: { text = MainCanvas.textTable.getText("RMB.passportIntro1"); break; }
            case 8: { text = MainCanvas.textTable.getText("RMB.passportIntro2"); break; }
            case 9: { text = MainCanvas.textTable.getText("RMB.passportIntro3"); break; }
        }
            MainCanvas.drawWrappedText(g, text, 10, 0, x + 2, textY, 0, 0xFFFFFF, false, 0, true);
        paintGoOnButton(g);
        paintBackButton(g);
    }

    private static void paintWordBody(Graphics g, int y, int x, int width) {
        String text = MainCanvas.textTable.getText("RMB.suite4");
            MainCanvas.drawTextSimple(g, text, 99, 17, x + width / 2, y, 0, 0xFFFFFF, false, 0);
        int textY = y + lineHeight;
        drawDivider(g, x, textY, x + width - 1, textY);
        textY += 2;
        text = MainCanvas.textTable.getText("RMB.wordIntro");
            MainCanvas.drawWrappedText(g, text, 9, 0, x + 2, textY, 0, 0xFFFFFF, false, 0, true);
        paintGoOnButton(g);
        paintBackButton(g);
    }

    private static void paintStoneBody(Graphics g, int y, int x, int width) {
        String text = MainCanvas.textTable.getText("RMB.suite5");
            MainCanvas.drawTextSimple(g, text, 99, 17, x + width / 2, y, 0, 0xFFFFFF, false, 0);
        int textY = y + lineHeight;
        drawDivider(g, x, textY, x + width - 1, textY);
        textY += 2;
        text = MainCanvas.textTable.getText("RMB.stoneIntro");
            MainCanvas.drawWrappedText(g, text, 9, 0, x + 2, textY, 0, 0xFFFFFF, false, 0, true);
        paintGoOnButton(g);
        paintBackButton(g);
    }

    private static void paintPointBody(Graphics g, int y, int x, int width) {
        String text = MainCanvas.textTable.getText("RMB.suite3");
            MainCanvas.drawTextSimple(g, text, 99, 17, x + width / 2, y, 0, 0xFFFFFF, false, 0);
        int textY = y + lineHeight;
        drawDivider(g, x, textY, x + width - 1, textY);
        textY += 2;
        text = MainCanvas.textTable.getText("RMB.pointIntro");
            MainCanvas.drawWrappedText(g, text, 10, 0, x + 2, textY, 0, 0xFFFFFF, false, 0, true);
        paintGoOnButton(g);
        paintBackButton(g);
    }

    private static void paintEquipIntro(Graphics g, int y, int x, int width) {
        String text = MainCanvas.textTable.getText("RMB.suite2");
            MainCanvas.drawTextSimple(g, text, 99, 17, x + width / 2, y, 0, 0xFFFFFF, false, 0);
        int textY = y + lineHeight;
        drawDivider(g, x, textY, x + width - 1, textY);
        textY += 2;
        text = MainCanvas.textTable.getText("RMB.equipIntro");
            MainCanvas.drawWrappedText(g, text, 10, 0, x + 2, textY, 0, 0xFFFFFF, false, 0, true);
        paintGoOnButton(g);
        paintBackButton(g);
    }

    private static void paintDoubleBody(Graphics g, int y, int x, int width) {
        String text = MainCanvas.textTable.getText("RMB.suite1");
        // Unlike most intro pages, the suite 1 and level titles go through drawLabel instead of
        // drawTextSimple.
        MainCanvas.drawLabel(g, text, x + width / 2, y, 17);
        int textY = y + lineHeight;
        drawDivider(g, x, textY, x + width - 1, textY);
        textY += 2;
        text = MainCanvas.textTable.getText("RMB.doubleIntro");
            MainCanvas.drawWrappedText(g, text, 10, 0, x + 2, textY, 0, 0xFFFFFF, false, 0, true);
        paintGoOnButton(g);
        paintBackButton(g);
    }

    private static void paintLevelBody(Graphics g, int y, int x, int width) {
        String text = MainCanvas.textTable.getText("RMB.suite6");
        MainCanvas.drawLabel(g, text, x + width / 2, y, 17);
        int textY = y + lineHeight;
        drawDivider(g, x, textY, x + width - 1, textY);
        textY += 2;
        text = MainCanvas.textTable.getText("RMB.levelIntro");
            MainCanvas.drawWrappedText(g, text, 10, 0, x + 2, textY, 0, 0xFFFFFF, false, 0, true);
        paintGoOnButton(g);
        paintBackButton(g);
    }

    private static void drawDivider(Graphics g, int x1, int y1, int x2, int y2) {
        // Resets the clip to the whole screen so the line is not cut by a clip left by an earlier
        // call, then draws in palette entry 1.
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
        g.drawLine(x1, y1, x2, y2);
    }

    private static void paintSuiteMenu(Graphics g, int y, int x, int width) {
        int suiteCount = 6;
        // The highlight is drawn before the labels, so the text shows over it.
        MainCanvas.drawBox(g, x, y + menuIndex * lineHeight, width, lineHeight + 1);
        for (int i = 0; i < suiteCount; i++) {
            // The first and last suites are hidden once they have been bought
            if (i == 0) {
                if (!MainCanvas.flagD) {
                        MainCanvas.drawTextSimple(g, MainCanvas.textTable.getText("RMB.suite" + (i + 1)), 99, 17, x + width / 2, y + i * lineHeight, 0, 0xFFFFFF, false, 0);
                }
            } else {
                // Rows 1–4 are always drawn; rows 0 and 5 depend on flagD and flagG, which
                // updateSuite1Unlock and updateLevelUnlock set. A hidden row can still be
                // highlighted, but handleMenuInput ignores a select on it.
                if (i == 5) {
                    if (!MainCanvas.flagG) {
                            MainCanvas.drawTextSimple(g, MainCanvas.textTable.getText("RMB.suite" + (i + 1)), 99, 17, x + width / 2, y + i * lineHeight, 0, 0xFFFFFF, false, 0);
                    }
                } else {
                    MainCanvas.drawLabel(g, MainCanvas.textTable.getText("RMB.suite" + (i + 1)), x + width / 2, y + i * lineHeight, 17);
                }
            }
        }
        y += suiteCount * lineHeight;
        paintBackButton(g);
    }

    /**
     * Bottom-left corner, with its top one row height plus 6 pixels above the screen bottom.
     */
    private static void paintGoOnButton(Graphics g) {
        String label = MainCanvas.textTable.getText("RMB.goon");
        drawButton(g, label, 0, ScreenMetrics.screenHeight - lineHeight - 6);
    }

    private static void paintBackButton(Graphics g) {
        String label = MainCanvas.textTable.getText("RMB.back");
        // The x offset of two row heights plus 6 fits a two-character label. With lineHeight 12
        // the box is 2 × 12 + 6 = 30 wide and ends exactly at the right screen edge.
        drawButton(g, label, ScreenMetrics.screenWidth - lineHeight * 2 - 6, ScreenMetrics.screenHeight - lineHeight - 6);
    }

    /**
     * The width is the character count times lineHeight, so each glyph is assumed to be about one
     * row wide. The button is a black fill, a palette-1 outline inset by 1 pixel and the label
     * offset by 3.
     */
    private static void drawButton(Graphics g, String label, int x, int y) {
        int width = label.length() * lineHeight;
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(0);
        g.fillRect(x, y, width + 6, lineHeight + 6);
        g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
        g.drawRect(x + 1, y + 1, width + 3, lineHeight + 3);
        MainCanvas.drawLabel(g, label, x + 3, y + 3, 0);
    }

    /**
     * Only the running step of an offer (step 1, or step 2 for equipment) does work; every other
     * step, and states 0, 10 and 13, are idle.
     */
    public static void updateScreen() {
        switch (state) {
            default: { break; }
            case 1: { updateSuite1Unlock(); break; }
            case 2: { updateEquipBuy(); break; }
            case 3: { updateSuite3Claim(); break; }
            case 4: { updateSuite4Unlock(); break; }
            case 5: { updateSuite5Unlock(); break; }
            case 6: { updateLevelUnlock(); break; }
            case 7: case 8: case 9: { updateSuite6Purchase(); break; }
            case 11: { updateSuite7Unlock(); break; }
            case 12: { updateCompletion(); break; }
        }
    }

    /**
     * While subState is 1 the marker animates. When done is true the screen switches back to
     * returnState. For passport and rebirth offers it also resets uiState and sets their step to
     * 1, so the purchase starts at once. Other return states are shown at whatever step they
     * already had.
     */
    public static void updateCompletion() {
        switch (subState) {
            case 1: {
                tickProgress();
                if (done)
                {
                    state= returnState;
                    switch (returnState)
                    {
                        case 7:
                        case 8:
                        case 9:
                        {
                            MainCanvas.uiState.reset();
                            passportStep = 1;
                            break;
                        }
                        case 11:
                        {
                            MainCanvas.uiState.reset();
                            suite7Step = 1;
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    // Advances the progress bar marker, wrapping back to the start after 50 steps
    public static void tickProgress() {
        if (progressTick < 50) { progressTick++; }
        else { progressTick = 0; }
    }

    /**
     * Follows the same polling pattern as the other update methods. uiState state 0 starts a
     * request with a code string; state 2 applies the reward, saves and repaints, then moves to
     * success; state 3 moves to fail. Any other uiState value just keeps the marker moving.
     */
    private static void updateEquipBuy() {
        switch (suite2Step) {
            case 2: {
                tickProgress();
                if (MainCanvas.uiState.state == 0) { MainCanvas.uiState.start("020"); }
                else if (MainCanvas.uiState.state == 2) {
                    // The item fills the first slot whose type is 0. handleEquipCheck only lets
                    // the flow reach here when such a slot existed at the time of the check.
                    for (int i = 0; i < BattleScene.bagItems.length; i++) {
                        if (BattleScene.bagItems[i].type == 0) {
                            BattleScene.bagItems[i] = pendingItem;
                            break;
                        }
                    }
                    // The save comes first so the reward is stored before the success page is
                    // shown. repaint plus serviceRepaints forces the frame out at once instead of
                    // waiting for the next paint.
                    MainCanvas.saveGameData(MainCanvas.saveSlot);
                    MainCanvas.instance.repaint();
                    MainCanvas.instance.serviceRepaints();
                    suite2Step = 3;
                } else if (MainCanvas.uiState.state == 3) { suite2Step = 4; }
                break;
            }
        }
    }

    private static void updateSuite5Unlock() {
        switch (suite5Step) {
            case 1: {
                tickProgress();
                if (MainCanvas.uiState.state == 0) { MainCanvas.uiState.start("020"); }
                else if (MainCanvas.uiState.state == 2) {
                    // Fills up to ten empty slots, each with a new item of randomInt(8, 11) type
                    // at level 15. The loop keeps scanning once remaining reaches 0 but adds
                    // nothing more. handleSuite4Check and handleSuite5Check require ten empty
                    // slots before this runs.
                    int remaining = 10;
                    for (int i = 0; i < BattleScene.bagItems.length; i++) {
                        if (BattleScene.bagItems[i].type == 0 && remaining >= 1) {
                            BattleScene.bagItems[i] = new Equipment();
                            int type = MainCanvas.randomInt(8, 11);
                            BattleScene.bagItems[i].init((byte) type, 15, 0);
                            remaining--;
                        }
                    }
                    MainCanvas.saveGameData(MainCanvas.saveSlot);
                    MainCanvas.instance.repaint();
                    MainCanvas.instance.serviceRepaints();
                    suite5Step = 2;
                } else if (MainCanvas.uiState.state == 3) { suite5Step = 3; }
                break;
            }
        }
    }

    private static void updateSuite4Unlock() {
        switch (suite4Step) {
            case 1: {
                tickProgress();
                if (MainCanvas.uiState.state == 0) { MainCanvas.uiState.start("020"); }
                else if (MainCanvas.uiState.state == 2) {
                    int remaining = 10;
                    for (int i = 0; i < BattleScene.bagItems.length; i++) {
                        if (BattleScene.bagItems[i].type == 0 && remaining >= 1) {
                            BattleScene.bagItems[i] = new Equipment();
                            // Same as the suite 5 grant except the type range is randomInt(12,
                            // 16).
                            int type = MainCanvas.randomInt(12, 16);
                            BattleScene.bagItems[i].init((byte) type, 15, 0);
                            remaining--;
                        }
                    }
                    MainCanvas.saveGameData(MainCanvas.saveSlot);
                    MainCanvas.instance.repaint();
                    MainCanvas.instance.serviceRepaints();
                    suite4Step = 2;
                } else if (MainCanvas.uiState.state == 3) { suite4Step = 3; }
                break;
            }
        }
    }

    private static void updateSuite3Claim() {
        switch (suite3Step) {
            case 1: {
                tickProgress();
                if (MainCanvas.uiState.state == 0) { MainCanvas.uiState.start("030"); }
                else if (MainCanvas.uiState.state == 2) {
                    // Moves all five base stats into free statPoints. With bases 5, 3, 4, 2 and 1,
                    // total is 15, every base becomes 0 and statPoints rises by 15. The sum is
                    // read before the bases are cleared, so the order matters.
                    int total = BattleScene.pAtkBase + BattleScene.speedBase + BattleScene.enduranceBase + BattleScene.mAtkBase + BattleScene.magicBase;
                    BattleScene.pAtkBase = 0;
                    BattleScene.speedBase = 0;
                    BattleScene.enduranceBase = 0;
                    BattleScene.mAtkBase = 0;
                    BattleScene.magicBase = 0;
                    BattleScene.statPoints += total;
                    MainCanvas.saveGameData(MainCanvas.saveSlot);
                    MainCanvas.instance.repaint();
                    MainCanvas.instance.serviceRepaints();
                    suite3Step = 2;
                } else if (MainCanvas.uiState.state == 3) { suite3Step = 3; }
                break;
            }
        }
    }

    public static void updateSuite7Unlock() {
        switch (suite7Step) {
            case 1: {
                tickProgress();
                if (MainCanvas.uiState.state == 0) { MainCanvas.uiState.start("030"); }
                else if (MainCanvas.uiState.state == 2) {
                    // Refills both HP/MP pairs to their maximums, adding hpBonus and mpBonus for
                    // BattleScene. It then places one random item of type randomInt(8, 16) in the
                    // first empty slot, if there is one.
                    BattleScene.hp = BattleScene.maxHp + BattleScene.hpBonus;
                    BattleScene.mp = BattleScene.maxMp + BattleScene.mpBonus;
                    BattleState.hp = BattleState.maxHp;
                    BattleState.mp = BattleState.maxMp;
                    for (int i = 0; i < BattleScene.bagItems.length; i++) {
                        if (BattleScene.bagItems[i].type == 0) {
                            BattleScene.bagItems[i] = new Equipment();
                            int type = MainCanvas.randomInt(8, 16);
                            BattleScene.bagItems[i].init((byte) type, 15, 0);
                            break;
                        }
                    }
                    MainCanvas.saveGameData(MainCanvas.saveSlot);
                    MainCanvas.instance.repaint();
                    MainCanvas.instance.serviceRepaints();
                    suite7Step = 2;
                } else if (MainCanvas.uiState.state == 3) { suite7Step = 3; }
                break;
            }
        }
    }

    private static void updateSuite6Purchase() {
        switch (passportStep) {
            case 1: {
                tickProgress();
                if (MainCanvas.uiState.state == 0) { MainCanvas.uiState.start("010"); }
                else if (MainCanvas.uiState.state == 2) {
                    // The flag set depends on which of the three passport states is current; it is
                    // stored with saveSystemData, not the per-slot game save.
                    switch (state) {
                        case 7: { MainCanvas.flagE = true; break; }
                        case 8: { MainCanvas.flagF = true; break; }
                        case 9: { MainCanvas.flagH = true; break; }
                    }
                    MainCanvas.saveSystemData();
                    MainCanvas.instance.repaint();
                    MainCanvas.instance.serviceRepaints();
                    passportStep = 2;
                } else if (MainCanvas.uiState.state == 3) { passportStep = 3; }
                break;
            }
        }
    }

    private static void updateSuite1Unlock() {
        switch (suite1Step) {
            case 1: {
                tickProgress();
                if (MainCanvas.uiState.state == 0) { MainCanvas.uiState.start("100"); }
                else if (MainCanvas.uiState.state == 2) {
                    // Setting flagD hides menu row 0 and makes a select on it do nothing from then
                    // on.
                    MainCanvas.flagD = true;
                    MainCanvas.saveSystemData();
                    MainCanvas.instance.repaint();
                    MainCanvas.instance.serviceRepaints();
                    suite1Step = 2;
                } else if (MainCanvas.uiState.state == 3) { suite1Step = 3; }
                break;
            }
        }
    }

    private static void updateLevelUnlock() {
        switch (suite6Step) {
            case 1: {
                tickProgress();
                if (MainCanvas.uiState.state == 0) { MainCanvas.uiState.start("100"); }
                else if (MainCanvas.uiState.state == 2) {
                    // Setting flagG hides menu row 5 in the same way.
                    MainCanvas.flagG = true;
                    MainCanvas.saveSystemData();
                    MainCanvas.instance.repaint();
                    MainCanvas.instance.serviceRepaints();
                    suite6Step = 2;
                } else if (MainCanvas.uiState.state == 3) { suite6Step = 3; }
                break;
            }
        }
    }

    /**
     * Dispatches on state; state 10 and any unlisted value ignore input.
     */
    public static void handleKey() {
        switch (state) {
            case 0: { handleMenuInput(); break; }
            case 1: { handleSuite1Input(); break; }
            case 2: { handleSuite2Input(); break; }
            case 3: { handleSuite3Input(); break; }
            case 4: { handleSuite4Input(); break; }
            case 5: { handleSuite5Input(); break; }
            case 6: { handleLevelInput(); break; }
            case 7: case 8: case 9: { handleSuite6Input(); break; }
            case 11: { handleSuite7Input(); break; }
            case 12: { handleSubState(); break; }
            case 13: { handleCancel(); break; }
        }
    }

    public static void handleSubState() {
        switch (subState)
        {
            case 0: { handleConfirm(); break; }
        }
    }

    /**
     * A soft key code of −7 or −6, or game action 8, saves the game and starts scene transition 11
     * with fixed arguments 2 and 0. Both switches are checked on every call.
     */
    public static void handleCancel() {
        switch (MainCanvas.lastKeyCode)
        {
            case -7:
            case -6:
            {
                MainCanvas.saveGameData(MainCanvas.saveSlot);
                SceneTransition.startTransition(11, 0, 2, 0);
                break;
            }
        }
        switch (MainCanvas.lastGameAction)
        {
            case 8:
            {
                MainCanvas.saveGameData(MainCanvas.saveSlot);
                SceneTransition.startTransition(11, 0, 2, 0);
                break;
            }
        }
    }

    /**
     * Key code −7 declines the update: passport and rebirth states resume directly, and any other
     * returnState (including the menu offers 1–6) goes back to the menu. Key code −6 sets subState
     * to 1, so the progress page shows while the update runs.
     */
    public static void handleConfirm() {
        switch (MainCanvas.lastKeyCode)
        {
            case -7:
            {
                switch (returnState)
                {
                    default:
                    {
                        state = 0;
                        break;
                    }
                    case 7:
                    case 8:
                    case 9:
                    case 11:
                    {
                        state= returnState;
                        break;
                    }
                }
                break;
            }
            case -6:
            {
                subState= 1;
                // The update request runs on its own thread so painting can continue
                new Thread(new PClosure(MainCanvas.uiState)).start();
                
                break;
            }
        }
    }

    private static void handleMenuInput() {
        switch (MainCanvas.lastGameAction) {
            case 1: {
                // Game action 1 moves up and 6 moves down, clamped to the six rows 0..5.
                if (menuIndex > 0) { menuIndex--; }
                break;
            }
            case 6: {
                if (menuIndex < 5) { menuIndex++; }
                break;
            }
            case 8: {
                // Each selection puts its offer's step back to the intro and resets uiState, so a
                // previous result does not carry over. Rows 0 and 5 do nothing once their flag is
                // set.
                switch (menuIndex) {
                    case 0: {
                        if (!MainCanvas.flagD) {
                            suite1Step = 0;
                            state = 1;
                             MainCanvas.uiState.reset();
                        }
                        break;
                    }
                    case 1: {
                        suite2Step = 0;
                        state = 2;
                         MainCanvas.uiState.reset();
                        break;
                    }
                    case 2: {
                        suite3Step = 0;
                        state = 3;
                         MainCanvas.uiState.reset();
                        break;
                    }
                    case 3: {
                        suite4Step = 0;
                        state = 4;
                         MainCanvas.uiState.reset();
                        break;
                    }
                    case 4: {
                        suite5Step = 0;
                        state = 5;
                         MainCanvas.uiState.reset();
                        break;
                    }
                    case 5: {
                        if (!MainCanvas.flagG) {
                            suite6Step = 0;
                            state = 6;
                             MainCanvas.uiState.reset();
                        }
                        break;
                    }
                }
                // With GPRS enabled the update page comes first and the chosen state is kept for
                // later. If rows 0 or 5 were blocked, state is still 0, so the menu itself becomes
                // returnState.
                if (SmsConfig.isGprsEnabled()) {
                    returnState = state;
                    state = 12;
                    subState= 0;
                    System.out.println("into State Update");
                }
                break;
            }
        }
        // Checked separately from the game action, so key code −7 leaves the screen whatever
        // action was also reported.
        switch (MainCanvas.lastKeyCode) {
            case -7: { SceneTransition.startTransition(11, 0, menuX, menuY); break; }
        }
    }

    /**
     * Step 1 has no handler, so keys are ignored while a purchase is running.
     */
    private static void handleSuite7Input() {
        switch (suite7Step) {
            case 0: { handleSuite7Start(); break; }
            case 2: { handleSuite7Done(); break; }
            case 3: { handleSuite7Ready(); break; }
        }
    }

    private static void handleSuite6Input() {
        switch (passportStep) {
            case 0: { handleSuite6Start(); break; }
            case 2: { handlePassportDone(); break; }
            case 3: { handleSuite6Ready(); break; }
        }
    }

    /**
     * After a passport success only key code −7 leaves; other keys keep the success page up.
     */
    private static void handlePassportDone() { if (MainCanvas.lastKeyCode == -7) { SceneTransition.startTransition(11, 0, menuX, menuY); } }

    private static void handleSuite7Done() {
        switch (MainCanvas.lastKeyCode) {
            // Either soft key leaves, with fixed transition arguments 9 and menuY instead of
            // menuX.
            case -7: case -6: { SceneTransition.startTransition(11, 0, 9, menuY); break; }
        }
    }

    /**
     * On failure key code −7 returns to the rebirth intro, so the purchase can be tried again.
     */
    private static void handleSuite7Ready() { if (MainCanvas.lastKeyCode == -7) { suite7Step = 0; } }

    private static void handleSuite6Ready() { if (MainCanvas.lastKeyCode == -7) { SceneTransition.startTransition(11, 0, menuX, menuY); } }

    /**
     * Key code −7 leaves with the same transition as the blocked notice. Key code −6 goes to the
     * update page under GPRS, otherwise it starts the purchase. The GPRS branch does not set
     * returnState, so state 12 resumes whichever state was last stored there, for example by
     * setState.
     */
    private static void handleSuite7Start() {
        switch (MainCanvas.lastKeyCode) {
            case -7: { SceneTransition.startTransition(11, 0, 2, 0); break; }
            case -6: {
                if (SmsConfig.isGprsEnabled()) {
                    state = 12;
                    break;
                } else {
                     MainCanvas.uiState.reset();
                    suite7Step = 1;
                }
                break;
            }
        }
    }

    /**
     * Same flow as handleSuite7Start for the passport states, except that key code −7 leaves
     * through menuX and menuY.
     */
    private static void handleSuite6Start() {
        switch (MainCanvas.lastKeyCode) {
            case -7: { SceneTransition.startTransition(11, 0, menuX, menuY); break; }
            case -6: {
                if (SmsConfig.isGprsEnabled()) {
                    state = 12;
                    break;
                } else {
                     MainCanvas.uiState.reset();
                    passportStep = 1;
                }
                break;
            }
        }
    }

    /**
     * Steps 2, 3 and 4 each return to the menu on key code −7; step 1 ignores input while the
     * purchase runs.
     */
    private static void handleSuite4Input() {
        switch (suite4Step) {
            case 0: { handleSuite4Check(); break; }
            case 2: { exitToMenuEarly(); break; }
            case 3: { exitToMenu(); break; }
            case 4: { returnToMenuFromSuite4(); break; }
        }
    }

    private static void handleSuite5Input() {
        switch (suite5Step) {
            case 0: { handleSuite5Check(); break; }
            case 2: { exitToMenuEarly(); break; }
            case 3: { exitToMenu(); break; }
            case 4: { returnToMenuFromSuite4(); break; }
        }
    }

    private static void handleLevelInput() {
        switch (suite6Step) {
            case 0: { handleLevelCheck(); break; }
            case 2: { exitToMenuEarly(); break; }
            case 3: { exitToMenu(); break; }
        }
    }

    private static void handleSuite3Input() {
        switch (suite3Step) {
            case 0: { handleSuite3Check(); break; }
            case 2: { exitToMenuEarly(); break; }
            case 3: { exitToMenu(); break; }
        }
    }

    private static void handleSuite2Input() {
        switch (suite2Step) {
            case 0: { handleEquipCheck(); break; }
            case 1: { handleEquipList(); break; }
            case 3: { exitToMenuEarly(); break; }
            case 4: { exitToMenu(); break; }
            case 5: { returnToMenuFromSuite4(); break; }
            case 6: { handleEquipSelect(); break; }
        }
    }

    /**
     * From the item card, key code −7 goes back to the list and −6 starts the purchase by moving
     * to step 2.
     */
    private static void handleEquipSelect() {
        switch (MainCanvas.lastKeyCode) {
            case -7: { suite2Step = 1; break; }
            case -6: { suite2Step = 2; break; }
        }
    }

    private static void handleEquipList() {
        switch (MainCanvas.lastGameAction) {
            case 1: {
                if (levelIndex > 0) { levelIndex--; }
                break;
            }
            case 6: {
                if (levelIndex < 6) { levelIndex++; }
                break;
            }
            case 8: {
                // Builds a level-15 item whose type is the highlighted row plus one (1..7), with a
                // third init argument from randomInt(1, 9); the card then shows it before
                // purchase.
                pendingItem = new Equipment();
                pendingItem.init((byte) (levelIndex + 1), 15, MainCanvas.randomInt(1, 9));
                suite2Step = 6;
                break;
            }
        }
        switch (MainCanvas.lastKeyCode) {
            // The key-code switch runs after the game-action switch. If both fire, a −6 press
            // rebuilds pendingItem with a new random value.
            case -7: { suite2Step = 0; break; }
            case -6: {
                pendingItem = new Equipment();
                pendingItem.init((byte) (levelIndex + 1), 15, MainCanvas.randomInt(1, 9));
                suite2Step = 6;
                break;
            }
        }
    }

    /**
     * Key code −6 searches for any empty bag slot (type 0). If none is found, step 5 shows the
     * full notice with limit 1; otherwise the item list opens.
     */
    private static void handleEquipCheck() {
        switch (MainCanvas.lastKeyCode) {
            case -7: { state = 0; break; }
            case -6: {
                boolean noEmptySlot = true;
                for (int i = 0; i < BattleScene.bagItems.length; i++) {
                    if (BattleScene.bagItems[i].type == 0 && noEmptySlot) { noEmptySlot = false; break; }
                }
                if (noEmptySlot) { suite2Step = 5; }
                else { suite2Step = 1; }
                break;
            }
        }
    }

    private static void handleSuite1Input() {
        switch (suite1Step) {
            case 0: { handleSuite1Check(); break; }
            case 2: { exitToMenuEarly(); break; }
            case 3: { exitToMenu(); break; }
        }
    }

    private static void returnToMenuFromSuite4() { if (MainCanvas.lastKeyCode == -7) { state = 0; } }

    private static void exitToMenu() { if (MainCanvas.lastKeyCode == -7) { state = 0; } }

    private static void exitToMenuEarly() { if (MainCanvas.lastKeyCode == -7) { state = 0; } }

    /**
     * Counts empty bag slots despite the variable name. Fewer than ten (for example eight) leads
     * to step 4 and the bag-full notice, because the purchase adds ten items; ten or more starts
     * the purchase.
     */
    private static void handleSuite4Check() {
        switch (MainCanvas.lastKeyCode) {
            case -7: { state = 0; break; }
            case -6: {
                int partyCount = 0;
                for (int i = 0; i < BattleScene.bagItems.length; i++) { if (BattleScene.bagItems[i].type == 0) { partyCount++; } }
                if (partyCount < 10) { suite4Step = 4; }
                else { suite4Step = 1; }
                break;
            }
        }
    }

    /**
     * Same ten-empty-slot check as handleSuite4Check, guarding the ten items that
     * updateSuite5Unlock adds.
     */
    private static void handleSuite5Check() {
        switch (MainCanvas.lastKeyCode) {
            case -7: { state = 0; break; }
            case -6: {
                int partyCount = 0;
                for (int i = 0; i < BattleScene.bagItems.length; i++) { if (BattleScene.bagItems[i].type == 0) { partyCount++; } }
                if (partyCount < 10) { suite5Step = 4; }
                else { suite5Step = 1; }
                break;
            }
        }
    }

    /**
     * Needs no bag check, since the purchase only moves stat points; key code −6 starts it
     * directly.
     */
    private static void handleSuite3Check() {
        switch (MainCanvas.lastKeyCode) {
            case -7: { state = 0; break; }
            case -6: { suite3Step = 1; break; }
        }
    }

    private static void handleLevelCheck() {
        switch (MainCanvas.lastKeyCode) {
            case -7: { state = 0; break; }
            case -6: { suite6Step = 1; break; }
        }
    }

    private static void handleSuite1Check() {
        switch (MainCanvas.lastKeyCode) {
            case -7: { state = 0; break; }
            case -6: { suite1Step = 1; break; }
        }
    }
}
