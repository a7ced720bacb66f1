/*
 * Runs one battle encounter as a set of static methods and shared static state. start() loads the
 * shared images, places one to three enemy units on fixed slots and initialises BattleScene for
 * the hero side and BattleState for the pet side. After that, update() drives combat each frame
 * and keyPressed() moves through the result screens. The outer battleState selects the flow: 1
 * start prompt, 2 combat, 3 win, 4 experience, 5 item, 6 lost, 7 escape popup, 8 message screen.
 * paint() layers the background, sprites, effects, a black frame, panels, floating numbers and the
 * popups these states pick, and release() frees what start() built.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 战斗画面
 */
public class BattleScreen {
    /**
     * Field map id given to start(). The transitions after victory, a failed drop roll and escape
     * return to it, except on map 20, which uses a different transition.
     */
    private static int returnMapId;
    /**
     * 背景
     */
    private static TileMap background;
    /**
     * 战斗单位
     */
    public static BattleUnit[] units;
    /**
     * 单位数量
     */
    public static int unitCount;
    /**
     * 敌人
     */
    public static Image enemyImage;
    /**
     * 时间条
     */
    public static Image timeBar;
    /**
     * 头像icon
     */
    public static Image battleHead;
    /**
     * 技能图标
     */
    public static Image skillImage;
    /**
     * 选择目标框
     */
    public static Image targetSelect;
    /**
     * 数字
     */
    public static Image numBig;
    /**
     * combo
     */
    public static Image comboTip;
    public static boolean animating;
    /**
     * combo
     */
    public static Image comboImage;
    /**
     * combo2
     */
    public static Image comboImage2;
    /**
     * combo
     */
    public static int comboCount;
    /**
     * combo
     */
    public static int comboOffsetY;
    /**
     * combo
     */
    public static int comboTimer = 0;
    /**
     * 光标宽度
     */
    public static int cursorWidth;
    /**
     * 暴击
     */
    public static Image criticalImage;
    /**
     * 音频:进入战斗
     */
    public static MidiPlayer battleStartMusic;
    /**
     * 音频:攻击命中
     */
    public static MidiPlayer hitMusic;
    /**
     * 音频:胜利
     */
    private static MidiPlayer winMusic;
    /**
     * 战斗状态
     */
    public static int battleState;
    /**
     * 战斗区域起点
     */
    public static final int[] areaOrigin = {44, 80};
    public static final int[] heroOffset = {120, 48};
    public static final int[] petOffset = {120, 80};
    /**
     * 人物位置
     */
    public static final int[][] unitOffsets = {{40, 32}, {24, 60}, {40, 88}};
    /**
     * 人物状态栏位置
     */
    private static final int[][] unitStatusOffsets = {{0, 106}, {-8, 127}, {0, 148}};
    /**
     * 战斗区域
     */
    public static int[] battleAreaSize;
    /**
     * 忙?
     */
    public static boolean hasPendingAction;
    /**
     * 伤害数字纵坐标
     */
    public static int labelY;
    /**
     * 掉落率加成
     */
    public static int dropRateBonus;
    /**
     * 经验
     */
    private static int expGained;
    /**
     * Set by updateExpGain() and read by paintExpResult() to grow the popup and add the level-up
     * lines.
     */
    private static boolean levelUp;
    /**
     * Works as a "still looking for a slot" flag in updateRandomDrop(). It is set true before the
     * bag scan and cleared when a type 0 slot is found. If it is still true when the popup is
     * drawn, no slot was free, and paintItemResult() shows the item_Full text.
     */
    private static boolean itemDropped;
    /**
     * 道具
     */
    private static String itemName;

    /**
     * 开始战斗
     * @param mapId the field map to return to
     */
    public static void start(int mapId) {
        // Kept for the whole battle because the fields are static and only the next start()
        // replaces it.
        returnMapId = mapId;
        // State 1 draws the start prompt and waits in updateStartWait() for FIRE before combat
        // runs.
        battleState = 1;

        // Each image is loaded only when null. release() nulls all of them, so every battle after
        // a release reloads them. enemyImage is loaded without a null check in initUnits().
        if (timeBar == null) {
            timeBar = ImageLoader.loadImage("/time_Bar.png");
        }
        if (battleHead == null) {
            battleHead = ImageLoader.loadImage("/battle_Head.png");
        }
        if (targetSelect == null) {
            targetSelect = ImageLoader.loadImage("/battle_Select_Target.png");
        }
        // start() calls advanceProgress five times, once after each loading stage, including the
        // final call after the music setup.
        SceneTransition.advanceProgress();
        if (criticalImage == null) {
            criticalImage = ImageLoader.loadImage("/critical.png");
        }
        if (skillImage == null) {
            skillImage = ImageLoader.loadImage("/skill.png");
        }
        if (numBig == null) {
            numBig = ImageLoader.loadImage("/num_Big.png");
        }
        if (comboTip == null) {
            comboTip = ImageLoader.loadImage("/combo_Tip.png");
        }
        if (comboImage == null) {
            comboImage = ImageLoader.loadImage("/Combo.png");
        }
        if (comboImage2 == null) {
            comboImage2 = ImageLoader.loadImage("/Combo_2.png");
        }

        // Reset per battle. In updateRandomDrop() each point of this bonus adds 2 to the drop
        // threshold.
        dropRateBonus = 0;
        hasPendingAction = false;
        // Order matters here: the arena size is set before units are placed, and units exist
        // before BattleScene.initBattle() and BattleState.startBattle() run.
        initBackground();
        SceneTransition.advanceProgress();
        initUnits();
        SceneTransition.advanceProgress();
        BattleScene.initBattle();
        SceneTransition.advanceProgress();
        BattleState.startBattle();

        // Players are only created when sound is on. release() and checkBattleEnd() test the same
        // flag before touching them.
        if (MainCanvas.soundEnabled) {
            battleStartMusic = new MidiPlayer("/battle_Start.mid", "audio/midi", true, false);
            hitMusic = new MidiPlayer("/atk_Hit.mid", "audio/midi", true, false);
            winMusic = new MidiPlayer("/battle_Win.mid", "audio/midi", true, false);
            // Only the start tune plays here. winMusic is started from checkBattleEnd() when every
            // enemy is down.
            battleStartMusic.play();
        }

        SceneTransition.advanceProgress();
    }

    private static void initBackground() {
        // The arena is 144x96 pixels. loadMap gets that size with centre (72, 48), and the same
        // size later sizes the black mask and window frame in paint().
        background = new TileMap();
        battleAreaSize = new int[2];
        battleAreaSize[0] = 144;
        battleAreaSize[1] = 96;
        background.loadMap(27, battleAreaSize[0], battleAreaSize[1], battleAreaSize[0] / 2, battleAreaSize[1] / 2, 0);
    }

    private static void initUnits() {
        enemyImage = ImageLoader.loadImage("/enemy_Battle.png");

        // Enemy count depends on the current field map. Map 3 draws from randomInt(1, 2), map 15
        // always has one, map 20 always has three, and other maps draw from randomInt(1, 3).
        switch (MainCanvas.tileMap.mapId) {
            case 3:
                unitCount = MainCanvas.randomInt(1, 2);
                break;
            case 15:
                unitCount = 1;
                break;
            case 20:
                unitCount = 3;
                break;
            default:
                unitCount = MainCanvas.randomInt(1, 3);
                break;
        }

        units = new BattleUnit[unitCount];
        for (int i = 0; i < unitCount; i++) {
            units[i] = new BattleUnit();
            int[] position = new int[]{areaOrigin[0], areaOrigin[1]};
            int[] labelPosition = new int[]{areaOrigin[0], areaOrigin[1]};
            // Maps array index to screen slot. One unit takes the middle slot 1, two take slots 0
            // and 2 (i * 2), and three take 0, 1 and 2. For example, with two units, i = 1 gets
            // slot 2, position (44+40, 80+88) = (84, 168) and status at (44, 228). A lone unit
            // sits at (68, 140) with status at (36, 207).
            switch (unitCount) {
                case 1:
                    position[0] += unitOffsets[1][0];
                    position[1] += unitOffsets[1][1];
                    units[i].slot = 1;
                    labelPosition[0] += unitStatusOffsets[1][0];
                    labelPosition[1] += unitStatusOffsets[1][1];
                    break;
                case 2:
                    position[0] += unitOffsets[i * 2][0];
                    position[1] += unitOffsets[i * 2][1];
                    units[i].slot = i * 2;
                    labelPosition[0] += unitStatusOffsets[i * 2][0];
                    labelPosition[1] += unitStatusOffsets[i * 2][1];
                    break;
                case 3:
                    position[0] += unitOffsets[i][0];
                    position[1] += unitOffsets[i][1];
                    units[i].slot = i;
                    labelPosition[0] += unitStatusOffsets[i][0];
                    labelPosition[1] += unitStatusOffsets[i][1];
                    break;
            }
            // position and statusPos are set before init(i) runs. init receives the array index,
            // not the slot.
            units[i].position = position;
            units[i].statusPos = labelPosition;
            units[i].init(i);
        }
    }

    /**
     * 释放资源
     */
    public static void release() {
        // The scene and pet animations are released first. The unit loop needs units and
        // unitCount, so it must run before units is nulled.
        BattleScene.releaseBattle();
        BattleState.clearPetAnim();

        for (int i = 0; i < unitCount; i++) {
            units[i].release();
        }

        background = null;
        enemyImage = null;
        units = null;
        timeBar = null;
        battleHead = null;
        targetSelect = null;
        criticalImage = null;
        skillImage = null;
        numBig = null;
        comboTip = null;
        comboImage = null;
        comboImage2 = null;

        // Stops the start and win players built in start() when sound was enabled.
        if (MainCanvas.soundEnabled) {
            battleStartMusic.stop();
            winMusic.stop();
        }
    }

    /**
     * 绘制
     * @param g 画笔
     */
    public static void paint(Graphics g) {
        // The tile layer is drawn first at the arena origin, so every later draw sits on top of
        // it.
        background.drawLayer1(g, areaOrigin[0], areaOrigin[1]);

        // 目标选择
        switch (BattleScene.battleState) {
            // In target-selection states 10–13 the selection frame is drawn before the sprites, so
            // units cover it.
            case 10:
            case 11:
            case 12:
            case 13:
                paintTargetCursor(g, BattleScene.targetIndex);
                break;
        }

        // Decides stacking. In these hero and pet phases the enemy units are drawn first and the
        // hero/pet layers go on top. Otherwise the hero and pet are drawn first and the enemies
        // cover them.
        if (BattleState.phase == 16 || BattleState.phase == 2 || BattleState.phase == 17 || BattleScene.battleState == 16 || BattleScene.battleState == 2 || BattleScene.battleState == 17 || BattleScene.battleState == 20 || BattleScene.battleState == 21 || BattleScene.battleState == 22) {
            for (int i = 0; i < unitCount; i++) {
                units[i].render(g);
            }
            BattleScene.drawBattle(g);
            BattleState.render(g);
        } else {
            BattleScene.drawBattle(g);
            BattleState.render(g);
            // 人物
            for (int i = 0; i < unitCount; i++) {
                units[i].render(g);
            }
        }

        // 动画
        for (int i = 0; i < unitCount; i++) {
            // Enemy skill animations are drawn after all bodies so they overlay every sprite.
            units[i].skill.draw(g);
        }

        // 技能
        if (MainCanvas.saveFlag >= 6) {
            // The pet's skill animation is drawn only once saveFlag reaches 6. The same threshold
            // gates every pet panel, icon and popup in this class.
            BattleState.skill.draw(g);
        }

        // Five hero skill slots. Empty (null) slots are skipped.
        for (int i = 0; i < 5; i++) {
            if (BattleScene.skills[i] != null) {
                BattleScene.skills[i].draw(g);
            }
        }

        BattleScene.catchAnim.draw(g, skillImage);

        // 遮挡边框
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        // Masks the area outside the arena in black. The top strip runs to y = 80 and the left
        // strip covers x < 44. The right strip starts at x = 44 + 144 = 188 and is 44 wide, and
        // the bottom strip starts at y = 80 + 96 = 176. Sprites drawn earlier are cut off at the
        // arena edge, while panels and numbers drawn after this still appear over the frame.
        g.setColor(0);
        g.fillRect(0, 0, ScreenMetrics.screenWidth, areaOrigin[1]);
        g.fillRect(0, areaOrigin[1], areaOrigin[0], battleAreaSize[1]);
        g.fillRect(areaOrigin[0] + battleAreaSize[0], areaOrigin[1], areaOrigin[0], battleAreaSize[1]);
        g.fillRect(0, areaOrigin[1] + battleAreaSize[1], ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - areaOrigin[1] - battleAreaSize[1]);

        // 战斗信息
        switch (BattleScene.battleState) {
            // The highlight and target icon appear in states 10, 12 and 13. State 11 shows only
            // the in-arena cursor drawn earlier.
            case 10:
            case 12:
            case 13:
                paintTargetHighlight(g, BattleScene.targetIndex);
                paintTargetIcon(g, BattleScene.targetIndex);
                break;
        }
        // Window border around the arena. drawWindow takes a centre, here (116, 128), with size
        // 144x96.
        MainCanvas.drawWindow(g, areaOrigin[0] + battleAreaSize[0] / 2, areaOrigin[1] + battleAreaSize[1] / 2, battleAreaSize[0], battleAreaSize[1], false);
        // The turn-order bar sits 36 px above the arena (y = 44). The hero panel sits at (140,
        // 186) and the pet panel at (140, 216).
        paintTimeBar(g, areaOrigin[0], areaOrigin[1] - 36);
        paintPlayerStatus(g, areaOrigin[0] + 96, areaOrigin[1] + 106);
        paintPetStatus(g, areaOrigin[0] + 96, areaOrigin[1] + 136);
        for (int i = 0; i < unitCount; i++) {
            paintUnitStatus(g, i, units[i].statusPos[0], units[i].statusPos[1]);
        }
        // Floating numbers and the combo banner come after the panels so they are never hidden by
        // them.
        paintDamageNumbers(g);
        paintSkillNumbers(g);
        paintCombo(g);

        // The inner BattleScene state picks a menu overlay. State 22 draws the combo prompt at the
        // currently targeted enemy.
        switch (BattleScene.battleState) {
            case 8:
                paintOrderMenu(g, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight - ScreenMetrics.fontHeight * 5 - 4);
                break;
            case 9:
                paintSkillList(g, areaOrigin[0] + 24, areaOrigin[1] + 16);
                break;
            case 14:
                paintPetPanel(g, areaOrigin[0] + 35, areaOrigin[1] + 24);
                break;
            case 18:
                paintCatchStatus(g, areaOrigin[0] + 32, areaOrigin[1] + 80);
                break;
            case 22:
                paintComboTip(g, units[BattleScene.targetIndex].position[0], units[BattleScene.targetIndex].position[1]);
                break;
            case 23:
                paintCaughtFull(g, ScreenMetrics.screenWidth / 2, areaOrigin[1] + 60);
                break;
            default:
                break;
        }

        // The outer state's popup is painted last, so result windows cover the whole battle.
        switch (battleState) {
            case 1:
                paintStartPrompt(g);
                break;
            case 3:
                paintWin(g);
                break;
            case 4:
                paintExpResult(g);
                break;
            case 5:
                paintItemResult(g);
                break;
            case 6:
                paintLost(g);
                break;
            case 7:
                paintEscape(g);
                break;
            case 8:
                paintMessage(g);
                break;
            default:
                break;
        }
    }

    /**
     * Message state 8 hands painting to PurchaseScreen, and updateMessage() hands it the per-frame
     * update.
     */
    private static void paintMessage(Graphics g) {
        PurchaseScreen.paint(g);
    }

    private static void paintEscape(Graphics g) {
        // The 48x12 box is centred on screen. drawWindow wants the centre, so x + width / 2
        // converts the top-left back.
        int width = 48;
        int height = 12;
        int x = ScreenMetrics.screenWidth / 2 - width / 2;
        int y = ScreenMetrics.screenHeight / 2 - height / 2;
        MainCanvas.drawWindow(g, x + width / 2, y + height / 2, width, height, true);
        MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("battleRes.escape"), 99, 0, x, y, 1, 0xFFFFFF, false, 0);
    }

    private static void paintCaughtFull(Graphics g, int centerX, int centerY) {
        // Shown only when the pet feature is unlocked (saveFlag >= 6).
        if (MainCanvas.saveFlag >= 6) {
            MainCanvas.drawWindow(g, centerX, centerY, ScreenMetrics.cachedCharWidth * 5 + 2, ScreenMetrics.cachedFontHeight, true);
            MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("battleRes.caught_Full"), 5, 17, centerX, centerY - ScreenMetrics.cachedFontHeight / 2, 1, 0xffffff, false, 0);
        }
    }

    private static void paintCombo(Graphics g) {
        // Draws nothing while comboCount is 0. The banner moves vertically with comboOffsetY.
        // After the count (via paintNumber), one comboImage2 mark is drawn per combo step, 7 px
        // apart from x = 102. For example, a count of 3 puts marks at 102, 109 and 116.
        if (comboCount > 0) {
            g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            g.drawImage(comboImage, areaOrigin[0], areaOrigin[1] + 2 + comboOffsetY, 0);
            paintNumber(g, comboCount, areaOrigin[0] + 4, areaOrigin[1] + 7 + comboOffsetY);
            for (int i = 0; i < comboCount; i++) {
                // The clip is reset before each mark because paintNumber() leaves an 8x10 clip
                // behind.
                g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
                g.drawImage(comboImage2, areaOrigin[0] + 58 + i * 7, areaOrigin[1] + 5 + comboOffsetY, 0);
            }
        }
    }

    /**
     * 绘制掉落弹窗
     * @param g 画笔
     */
    private static void paintItemResult(Graphics g) {
        // The window is two lines tall. With a free slot it shows the item_Get line and the item
        // name, otherwise a single item_Full line.
        MainCanvas.drawWindow(g, ScreenMetrics.screenWidth / 2, areaOrigin[1] + 42, ScreenMetrics.cachedCharWidth * 5 + 2, ScreenMetrics.cachedFontHeight * 2 + 6, true);
        if (itemDropped) {
            MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("battleRes.item_Full"), 4, 17, ScreenMetrics.screenWidth / 2, areaOrigin[1] + 42 - ScreenMetrics.cachedFontHeight / 2, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xffffff, true, 0);
        } else {
            MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("battleRes.item_Get"), 4, 17, ScreenMetrics.screenWidth / 2, areaOrigin[1] + 42 - ScreenMetrics.cachedFontHeight, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xffffff, true, 0);
            MainCanvas.drawBitmapText(g, itemName, 5, 17, ScreenMetrics.screenWidth / 2, areaOrigin[1] + 42, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xffffff, true, 0);
        }
    }

    /**
     * 绘制经验信息
     * @param g 画笔
     */
    private static void paintExpResult(Graphics g) {
        // The default box is one line of 8 characters. It grows to 11 characters by 5 lines when a
        // level was gained or when the level cap message must be shown.
        int boxWidth = ScreenMetrics.cachedCharWidth * 8 + 2;
        int boxHeight = ScreenMetrics.cachedFontHeight + 6;
        if (levelUp) {
            boxWidth = ScreenMetrics.cachedCharWidth * 11;
            boxHeight = ScreenMetrics.cachedFontHeight * 5 + 6;
        }
        // Same cap rule as updateExpGain(): without flagG the hero stops at level 10.
        if (!MainCanvas.flagG && BattleScene.level >= 10) {
            boxWidth = ScreenMetrics.cachedCharWidth * 11;
            boxHeight = ScreenMetrics.cachedFontHeight * 5 + 6;
        }

        MainCanvas.drawWindow(g, ScreenMetrics.screenWidth / 2, areaOrigin[1] + 42, boxWidth, boxHeight, true);

        StringBuffer expInfo = new StringBuffer(MainCanvas.textTable.getText("battleRes.exp"));
        expInfo.append(" ");
        expInfo.append(expGained);
        // Mirrors updateExpGain(), which adds the gain twice under flagD. For example, a gain of
        // 30 prints the exp label followed by "30*2=60".
        if (MainCanvas.flagD) {
            expInfo.append("*2=");
            expInfo.append(expGained * 2);
        }

        MainCanvas.drawBitmapText(g, expInfo.toString(), 20, 17, ScreenMetrics.screenWidth / 2, areaOrigin[1] + 42 - boxHeight / 2 + 2, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xffffff, false, 0);
        if (levelUp) {
            MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("battleRes.levelUp1"), 10, 17, ScreenMetrics.screenWidth / 2, areaOrigin[1] + 42 - boxHeight / 2 + 2 + ScreenMetrics.cachedFontHeight, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xff00, true, 0x5500);
            MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("battleRes.levelUp2"), 8, 17, ScreenMetrics.screenWidth / 2, areaOrigin[1] + 42 - boxHeight / 2 + 2 + ScreenMetrics.cachedFontHeight * 2, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xffffff, false, 0);
            MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("battleRes.levelUp3"), 11, 17, ScreenMetrics.screenWidth / 2, areaOrigin[1] + 42 - boxHeight / 2 + 2 + ScreenMetrics.cachedFontHeight * 3, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xffffff, false, 0);
            // A fourth line is added at levels 3, 5, 7, 9 and 11, only when saveFlag is at least
            // 10.
            if (MainCanvas.saveFlag >= 10 && (BattleScene.level == 3 || BattleScene.level == 5 || BattleScene.level == 7 || BattleScene.level == 9 || BattleScene.level == 11)) {
                MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("battleRes.levelUp4"), 10, 17, ScreenMetrics.screenWidth / 2, areaOrigin[1] + 42 - boxHeight / 2 + 2 + ScreenMetrics.cachedFontHeight * 4, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xff00, true, 0x5500);
            }
        }
        // The fixed cap message is drawn from the second text line down through
        // drawDelimitedLines.
        if (!MainCanvas.flagG && BattleScene.level >= 10) {
            MainCanvas.drawDelimitedLines(g, "已达到满级!$如要继续升级请在金币商城中开启等级解锁", 10, 17, ScreenMetrics.screenWidth / 2, areaOrigin[1] + 42 - boxHeight / 2 + 2 + ScreenMetrics.cachedFontHeight, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xffffff, false, 0);
        }
    }

    private static void paintWin(Graphics g) {
        // Victory popup, one line of text in green.
        MainCanvas.drawWindow(g, ScreenMetrics.screenWidth / 2, areaOrigin[1] + 42, ScreenMetrics.cachedCharWidth * 4 + 4, ScreenMetrics.cachedFontHeight + 4, true);
        MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("battleRes.win"), 4, 17, ScreenMetrics.screenWidth / 2, areaOrigin[1] + 42 - ScreenMetrics.cachedFontHeight / 2, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xff00, true, 0x5500);
    }

    /**
     * 绘制失败
     * @param g 画笔
     */
    private static void paintLost(Graphics g) {
        // Defeat popup, one line of text in red.
        MainCanvas.drawWindow(g, ScreenMetrics.screenWidth / 2, areaOrigin[1] + 42, ScreenMetrics.cachedCharWidth * 5 + 2, ScreenMetrics.cachedFontHeight + 2, true);
        MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("battleRes.lost"), 4, 17, ScreenMetrics.screenWidth / 2, areaOrigin[1] + 42 - ScreenMetrics.cachedFontHeight / 2, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xff0000, true, 0x550000);
    }

    private static void paintStartPrompt(Graphics g) {
        // Joins the enemy names with single spaces and sizes the window from the character count.
        // For example, two 3-letter names give 7 characters, so the width is 7 * cachedCharWidth +
        // 2.
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < units.length; i++) {
            names.append(units[i].name);
            if (i < units.length - 1) {
                names.append(" ");
            }
        }

        MainCanvas.drawWindow(g, ScreenMetrics.screenWidth / 2, areaOrigin[1] + 32, names.length() * ScreenMetrics.cachedCharWidth + 2, ScreenMetrics.cachedFontHeight * 2 + 2, true);
        MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("battleRes.start"), 20, 17, ScreenMetrics.screenWidth / 2, areaOrigin[1] + 32 - ScreenMetrics.cachedFontHeight, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xffffff, false, 0);
        MainCanvas.drawBitmapText(g, names.toString(), 20, 17, ScreenMetrics.screenWidth / 2, areaOrigin[1] + 32, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xffffff, false, 0);
    }

    private static void paintComboTip(Graphics g, int centerX, int centerY) {
        // Picks a 17x15 cell of comboTip by attack type: column offset 17 for type 2, 51 for type
        // 20 and 0 for type 21. The row switches between 0 and 15 as waitTimer alternates odd and
        // even, which makes the prompt blink. Other attack types draw no icon, only the gauge.
        switch (BattleScene.attackType) {
            case 2:
                g.setClip(centerX - 24, centerY - 17, 17, 15);
                g.drawImage(comboTip, centerX - 24 - 17, centerY - 17 - BattleScene.waitTimer % 2 * 15, 0);
                break;
            case 20:
                g.setClip(centerX - 7, centerY - 9, 17, 15);
                g.drawImage(comboTip, centerX - 7 - 51, centerY - 9 - BattleScene.waitTimer % 2 * 15, 0);
                break;
            case 21:
                g.setClip(centerX - 7, centerY - 28, 17, 15);
                g.drawImage(comboTip, centerX - 7, centerY - 28 - BattleScene.waitTimer % 2 * 15, 0);
                break;
        }

        // Gauge 49 px wide with a maximum of 6, filled by waitTimer. For example, waitTimer 3
        // fills half the bar.
        MainCanvas.drawGauge(g, centerX - 23, centerY + 7, 49, 6, BattleScene.waitTimer, MainCanvas.colorPalette[MainCanvas.colorScheme][0], MainCanvas.colorPalette[MainCanvas.colorScheme][1], true, 0);
    }

    private static void paintCatchStatus(Graphics g, int x, int y) {
        if (MainCanvas.saveFlag >= 6) {
            MainCanvas.drawWindow(g, x + 40, y + 16, ScreenMetrics.cachedCharWidth * 6, 32, true);
            String text = "";
            // Unit state 19 counts as a successful catch and shows the unit's name. Any other
            // state shows the failure text. Both strings are built here rather than taken from
            // textTable.
            if (units[BattleScene.targetIndex].state == 19) {
                text = new StringBuffer().append("捕获：").append(units[BattleScene.targetIndex].name).toString();
            } else {
                text = "捕获失败";
            }
            MainCanvas.drawBitmapText(g, text, 6, 17, x + 40, y + 8, 0, x, y, ScreenMetrics.cachedCharWidth * 6, 32, 0xffffff, false, 0xffffff);
        }
    }

    private static void paintPetPanel(Graphics g, int x, int y) {
        if (MainCanvas.saveFlag >= 6) {
            int boxWidth = ScreenMetrics.cachedCharWidth * 6 + 4;
            int boxHeight = ScreenMetrics.cachedFontHeight * 4;
            MainCanvas.drawWindow(g, x + boxWidth / 2, y + boxHeight / 2, boxWidth, boxHeight, true);
            g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][0]);
            // The highlight row follows BattleState.petOrder, one font height per row, behind the
            // four pet_1..pet_4 entries.
            g.fillRect(x + 2, y + BattleState.petOrder * ScreenMetrics.cachedFontHeight, boxWidth - 3, ScreenMetrics.cachedFontHeight);
            for (int i = 0; i < 4; i++) {
                MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText(new StringBuffer().append("battleRes.pet_").append(i + 1).toString()), 6, 0, x + 3, y + 1 + i * ScreenMetrics.cachedFontHeight, 0, x, y, boxWidth, boxHeight, 0xffffff, false, 0xffffff);
            }
        }
    }

    /**
     * 绘制伤害与未命中提示
     * @param g 画笔
     */
    private static void paintDamageNumbers(Graphics g) {
        // Three sources of labels. The hero's attack comes from BattleScene.hitResult/resultTimer,
        // the pet's from BattleState.pendingDamage/hitFrame, and each enemy's from its own
        // pendingDamage. A value above 0 is damage and -2 is a miss; any other value draws
        // nothing. Labels rise 2 px per frame from 20 px above the target. For example, a target
        // at y 140 with timer 5 gives labelY 120, drawn at y 110.
        if (BattleScene.hitResult > 0) {
            labelY = units[BattleScene.targetIndex].position[1] - 20;
            // Critical hits use paintCritical() offset 20 px left and 25 px above labelY instead
            // of a plain number.
            if (BattleScene.criticalHit) {
                paintCritical(g, BattleScene.hitResult, units[BattleScene.targetIndex].position[0] - 20, labelY - 25, BattleScene.resultTimer);
            } else {
                // Damage is passed negated to drawNumber, with style arguments 1, 2. Gains
                // elsewhere pass positive values with 2, 1.
                MainCanvas.drawNumber(g, units[BattleScene.targetIndex].position[0] - 10, labelY - BattleScene.resultTimer * 2, 0 - BattleScene.hitResult, 1, 2);
            }
        } else if (BattleScene.hitResult == -2) {
            labelY = units[BattleScene.targetIndex].position[1] - 30;
            MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("battleRes.miss"), 2, 0, units[BattleScene.targetIndex].position[0] - 10, labelY - BattleScene.resultTimer * 2, 0, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xff0000, true, 0);
        }
        // labelY is a shared static that each label overwrites, so it only keeps the last position
        // computed.
        if (BattleState.pendingDamage > 0) {
            labelY = units[BattleState.targetIndex].position[1] - 20;
            if (BattleState.critical) {
                paintCritical(g, BattleState.pendingDamage, units[BattleState.targetIndex].position[0] - 20, labelY - 25, BattleState.hitFrame);
            } else {
                MainCanvas.drawNumber(g, units[BattleState.targetIndex].position[0] - 10, labelY - BattleState.hitFrame * 2, 0 - BattleState.pendingDamage, 1, 2);
            }
        } else if (BattleState.pendingDamage == -2) {
            labelY = units[BattleState.targetIndex].position[1] - 30;
            MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("battleRes.miss"), 2, 0, units[BattleState.targetIndex].position[0] - 10, labelY - BattleState.hitFrame * 2, 0, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xff0000, true, 0);
        }
        for (int i = 0; i < unitCount; i++) {
            if (units[i].pendingDamage > 0) {
                // An enemy's target code is -2 for the hero and -1 for the pet. Other codes
                // produce no label.
                switch (units[i].targetIndex) {
                    case -2:
                        labelY = BattleScene.heroPos[1] - 20;
                        if (units[i].critical) {
                            paintCritical(g, units[i].pendingDamage, BattleScene.heroPos[0] - 20, labelY - 25, units[i].hitFrame);
                            break;
                        }
                        MainCanvas.drawNumber(g, BattleScene.heroPos[0] - 10, labelY - units[i].hitFrame * 2, 0 - units[i].pendingDamage, 1, 2);
                        break;
                    case -1:
                        labelY = BattleState.petPos[1] - 20;
                        if (units[i].critical) {
                            paintCritical(g, units[i].pendingDamage, BattleState.petPos[0] - 20, labelY - 25, units[i].hitFrame);
                            break;
                        }
                        MainCanvas.drawNumber(g, BattleState.petPos[0] - 10, labelY - units[i].hitFrame * 2, 0 - units[i].pendingDamage, 1, 2);
                        break;
                    default:
                        break;
                }
            } else if (units[i].pendingDamage == -2) {
                switch (units[i].targetIndex) {
                    case -2:
                        labelY = BattleScene.heroPos[1] - 30;
                        MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("battleRes.miss"), 2, 0, BattleScene.heroPos[0] - 10, labelY - units[i].hitFrame * 2, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xff0000, true, 0);
                        break;
                    case -1:
                        labelY = BattleState.petPos[1] - 30;
                        MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("battleRes.miss"), 2, 0, BattleState.petPos[0] - 10, labelY - units[i].hitFrame * 2, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xff0000, true, 0);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 绘制技能效果数值
     * @param g 画笔
     */
    private static void paintSkillNumbers(Graphics g) {
        // BattleScene.damageDealt is indexed by target. The last two entries belong to the hero
        // (length - 2) and pet (length - 1) and are shown as positive numbers. Earlier entries are
        // enemy array indices and are shown as damage.
        for (int i = 0; i < BattleScene.damageDealt.length; i++) {
            if (BattleScene.damageDealt[i] > 0) {
                if (i == BattleScene.damageDealt.length - 2) {
                    labelY = BattleScene.heroPos[1] - 20;
                    MainCanvas.drawNumber(g, BattleScene.heroPos[0] - 10, labelY - BattleScene.damageTimers[i] * 2, BattleScene.damageDealt[i], 2, 1);
                } else if (i == BattleScene.damageDealt.length - 1) {
                    labelY = BattleState.petPos[1] - 20;
                    MainCanvas.drawNumber(g, BattleState.petPos[0] - 10, labelY - BattleScene.damageTimers[i] * 2, BattleScene.damageDealt[i], 2, 1);
                } else {
                    labelY = units[i].position[1] - 20;
                    MainCanvas.drawNumber(g, units[i].position[0] - 10, labelY - BattleScene.damageTimers[i] * 2, 0 - BattleScene.damageDealt[i], 1, 2);
                }
            }
        }
        // Pet healing shows on the hero (-2) or the pet (-1), rising with healFrame.
        if (BattleState.pendingHeal > 0) {
            switch (BattleState.targetIndex) {
                case -2:
                    labelY = BattleScene.heroPos[1] - 20;
                    MainCanvas.drawNumber(g, BattleScene.heroPos[0] - 10, labelY - BattleState.healFrame * 2, BattleState.pendingHeal, 2, 1);
                    break;
                case -1:
                    labelY = BattleState.petPos[1] - 20;
                    MainCanvas.drawNumber(g, BattleState.petPos[0] - 10, labelY - BattleState.healFrame * 2, BattleState.pendingHeal, 2, 1);
                    break;
                default:
                    break;
            }
        }
        for (int i = 0; i < unitCount; i++) {
            // Each enemy's damageDealt uses the same layout as BattleScene.damageDealt, whose
            // length finds the hero and pet entries. Hits on the hero are hidden while BattleScene
            // is in state 6 or 7. Hits on the pet are hidden in pet phase 6 or 7 or at zero hp.
            for (int j = 0; j < units[i].damageDealt.length; j++) {
                if (units[i].damageDealt[j] > 0) {
                    if (j == BattleScene.damageDealt.length - 2) {
                        if (BattleScene.battleState != 7 && BattleScene.battleState != 6) {
                            labelY = BattleScene.heroPos[1] - 20;
                            MainCanvas.drawNumber(g, BattleScene.heroPos[0] - 10, labelY - units[i].damageTimers[j] * 2, 0 - units[i].damageDealt[j], 1, 2);
                        }
                    } else if (j == BattleScene.damageDealt.length - 1) {
                        if (BattleState.phase != 7 && BattleState.phase != 6 && BattleState.hp > 0) {
                            labelY = BattleState.petPos[1] - 20;
                            MainCanvas.drawNumber(g, BattleState.petPos[0] - 10, labelY - units[i].damageTimers[j] * 2, 0 - units[i].damageDealt[j], 1, 2);
                        }
                    } else {
                        // Entries aimed at other enemy indices are drawn positive in the 2, 1
                        // style, at the affected unit.
                        labelY = units[j].position[1] - 20;
                        MainCanvas.drawNumber(g, units[j].position[0] - 10, labelY - units[i].damageTimers[j] * 2, units[i].damageDealt[j], 2, 1);
                    }
                }
            }
        }
    }

    /**
     * 绘制暴击动画, 最后一帧附带伤害数字
     */
    private static void paintCritical(Graphics g, int value, int x, int y, int frame) {
        // criticalImage holds three 40x28 frames side by side, and the clip shows one of them.
        // Frames 0 and 1 show the first two cells. Any later frame holds the third cell with the
        // value at (x + 8, y + 9).
        g.setClip(x, y, 40, 28);
        switch (frame) {
            case 0:
                g.drawImage(criticalImage, x, y, 0);
                break;
            case 1:
                g.drawImage(criticalImage, x - 40, y, 0);
                break;
            default:
                g.drawImage(criticalImage, x - 80, y, 0);
                paintNumber(g, value, x + 8, y + 9);
                break;
        }
    }

    /**
     * 用大号数字图绘制至多三位的数字
     */
    private static void paintNumber(Graphics g, int value, int x, int y) {
        // numBig is a strip of 8x10 digit glyphs with digit d at x offset d * 8. Three digits fill
        // x, x+8 and x+16, so 247 draws 2, 4 and 7. Two digits shift 4 px to stay centred (47 at
        // x+4 and x+12), and one digit sits at x+8. Math.abs keeps negative values selecting their
        // digit magnitudes.
        if (value / 100 != 0) {
            g.setClip(x, y, 8, 10);
            g.drawImage(numBig, x - Math.abs(value / 100 * 8), y, 0);
            g.setClip(x + 8, y, 8, 10);
            g.drawImage(numBig, x + 8 - Math.abs(value % 100 / 10 * 8), y, 0);
            g.setClip(x + 16, y, 8, 10);
            g.drawImage(numBig, x + 16 - Math.abs(value % 100 % 10 / 1 * 8), y, 0);
        } else if (value / 10 != 0) {
            g.setClip(x + 4, y, 8, 10);
            g.drawImage(numBig, x + 4 - Math.abs(value % 100 / 10 * 8), y, 0);
            g.setClip(x + 12, y, 8, 10);
            g.drawImage(numBig, x + 12 - Math.abs(value % 100 % 10 / 1 * 8), y, 0);
        } else {
            g.setClip(x + 8, y, 8, 10);
            g.drawImage(numBig, x + 8 - Math.abs(value % 100 % 10 / 1 * 8), y, 0);
        }
    }

    /**
     * 绘制技能列表
     */
    private static void paintSkillList(Graphics g, int x, int y) {
        // The box is 8 characters by 5 lines, and the selected row is highlighted by skillIndex.
        // Each row shows the name clipped to 3 characters, then the first 7x7 cost icon with
        // mpCost, then the second icon cell with tpCost.
        int boxWidth = 8 * ScreenMetrics.cachedCharWidth;
        int boxHeight = 5 * ScreenMetrics.cachedFontHeight;
        MainCanvas.drawWindow(g, x + boxWidth / 2, y + boxHeight / 2, boxWidth, boxHeight, true);
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][0]);
        g.fillRect(x + 1, y + 2 + BattleScene.skillIndex * ScreenMetrics.cachedFontHeight, boxWidth - 2, ScreenMetrics.cachedFontHeight - 2);
        for (int i = 0; i < BattleScene.skillIds.length; i++) {
            if (BattleScene.skills[i] != null) {
                MainCanvas.drawBitmapText(g, BattleScene.skills[i].name, 3, 0, x + 4, y + 2 + i * ScreenMetrics.cachedFontHeight, 1, x + 4, y + 2 + i * ScreenMetrics.cachedFontHeight, ScreenMetrics.cachedCharWidth * 3, ScreenMetrics.screenHeight, 0xffffff, false, 0);
                g.setClip(x + 2 + 3 * ScreenMetrics.cachedCharWidth + 8, y + 5 + i * ScreenMetrics.cachedFontHeight, 7, 7);
                g.drawImage(MainCanvas.skillCostImage, x + 2 + 3 * ScreenMetrics.cachedCharWidth + 8, y + 5 + i * ScreenMetrics.cachedFontHeight, 0);
                // The MP cost uses style 0 when current mp covers it and style 2 when it does not.
                if (BattleScene.mp >= BattleScene.skills[i].mpCost) {
                    MainCanvas.drawNumber(g, x + 2 + 3 * ScreenMetrics.cachedCharWidth + 15, y + 6 + i * ScreenMetrics.cachedFontHeight, BattleScene.skills[i].mpCost, 0, 0);
                } else {
                    MainCanvas.drawNumber(g, x + 2 + 3 * ScreenMetrics.cachedCharWidth + 15, y + 6 + i * ScreenMetrics.cachedFontHeight, BattleScene.skills[i].mpCost, 0, 2);
                }
                g.setClip(x + 2 + 3 * ScreenMetrics.cachedCharWidth + 32, y + 5 + i * ScreenMetrics.cachedFontHeight, 7, 7);
                g.drawImage(MainCanvas.skillCostImage, x + 2 + 3 * ScreenMetrics.cachedCharWidth + 32 - 7, y + 5 + i * ScreenMetrics.cachedFontHeight, 0);
                MainCanvas.drawNumber(g, x + 2 + 3 * ScreenMetrics.cachedCharWidth + 39, y + 6 + i * ScreenMetrics.cachedFontHeight, BattleScene.skills[i].tpCost, 0, 0);
            }
        }
    }

    /**
     * 绘制主菜单
     * @param g 画笔
     * @param x 横坐标
     * @param y 纵坐标
     */
    private static void paintOrderMenu(Graphics g, int x, int y) {
        // The column is two CJK characters wide and five rows tall. x is moved left by one
        // character so the column centres on the given x. Arrows on both sides mark
        // BattleScene.menuIndex.
        int bgWidth = ScreenMetrics.cjkCharWidth * 2;
        int bgHeight = ScreenMetrics.fontHeight * 5;
        x -= ScreenMetrics.cjkCharWidth;
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][0]);
        g.fillRect(x - 1, y - 1, bgWidth + 2, bgHeight + 2);
        g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
        g.drawRect(x - 2, y - 2, bgWidth + 2, bgHeight + 2);
        MainCanvas.drawSelectArrow(g, x - 2 - cursorWidth / 2, y + BattleScene.menuIndex * ScreenMetrics.fontHeight + ScreenMetrics.fontHeight / 2, 3);
        MainCanvas.drawSelectArrow(g, x + bgWidth + cursorWidth / 2, y + BattleScene.menuIndex * ScreenMetrics.fontHeight + ScreenMetrics.fontHeight / 2, 2);

        int baseColor = 0xFFFFFF;
        for (int i = 0; i < 5; i++) {
            int textColor = baseColor;
            // Greying is by progress and map. Entry 2 is grey below saveFlag 9, entries 3 and 4
            // are grey below saveFlag 5, and entries 3 and 5 are grey on maps 15 and 20, the maps
            // with fixed enemy counts.
            if (i == 1 && MainCanvas.saveFlag < 9) {
                textColor = 0x555555;
            }
            if ((i == 2 || i == 3) && MainCanvas.saveFlag < 5) {
                textColor = 0x555555;
            }
            if ((i == 2 || i == 4) && (MainCanvas.tileMap.mapId == 15 || MainCanvas.tileMap.mapId == 20)) {
                textColor = 0x555555;
            }
            MainCanvas.drawNewlineLines(g, MainCanvas.textTable.getText(new StringBuffer().append("battleRes.order_").append(i + 1).toString()), 2, 0, x, y + i * ScreenMetrics.fontHeight, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, textColor, false, 0);
        }
    }

    private static void paintTargetCursor(Graphics g, int targetType) {
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        // Target code -3 marks every enemy with hp above 0. A code of -1 is the pet and 0–2 index
        // units[] directly. Any other value falls through to the hero position. Anchor 3 is
        // HCENTER | VCENTER, so the frame centres on the point.
        if (targetType == -3) {
            for (int i = 0; i < unitCount; i++) {
                if (units[i].hp > 0) {
                    g.drawImage(targetSelect, units[i].position[0], units[i].position[1], 3);
                }
            }
        } else {
            int targetX = 0;
            int targetY = 0;
            switch (targetType) {
                case -1:
                    targetX = BattleState.petPos[0];
                    targetY = BattleState.petPos[1];
                    break;
                case 0:
                case 1:
                case 2:
                    targetX = units[targetType].position[0];
                    targetY = units[targetType].position[1];
                    break;
                default:
                    targetX = BattleScene.heroPos[0];
                    targetY = BattleScene.heroPos[1];
                    break;
            }
            g.drawImage(targetSelect, targetX, targetY, 3);
        }
    }

    private static void paintTargetHighlight(Graphics g, int targetType) {
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        int lineWidth = 50;
        int lineHeight = 19;
        // The highlight bar is 50x19 behind a status block. For -3 every enemy block is filled,
        // whatever its hp. The hero and pet blocks get a bar 7 px taller (26).
        if (targetType == -3) {
            g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][0]);
            for (int i = 0; i < unitCount; i++) {
                g.fillRect(units[i].statusPos[0] - 1, units[i].statusPos[1] - 1, lineWidth, lineHeight);
            }
        } else {
            int targetX = 0;
            int targetY = 0;
            switch (targetType) {
                case -1:
                    targetX = areaOrigin[0] + 96;
                    targetY = areaOrigin[1] + 141;
                    lineHeight += 7;
                    break;
                case 0:
                case 1:
                case 2:
                    targetX = units[targetType].statusPos[0];
                    targetY = units[targetType].statusPos[1];
                    break;
                default:
                    targetX = areaOrigin[0] + 96;
                    targetY = areaOrigin[1] + 106;
                    lineHeight += 7;
                    break;
            }
            g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][0]);
            g.fillRect(targetX - 1, targetY - 1, lineWidth, lineHeight);
        }
    }

    private static void paintTargetIcon(Graphics g, int targetIndex) {
        // Only enemy indices get an icon. It repeats the target's head on the turn-order bar and
        // adds the second 7x7 cell of selectTriImage 4 px to its right.
        if (targetIndex >= 0) {
            int iconX = areaOrigin[0] + 8;
            int iconY = areaOrigin[1] - 36;
            paintUnitIcon(g, iconX, iconY, targetIndex);
            iconX += units[targetIndex].gaugeWidth;
            iconX += 4;
            iconY += 24;
            g.setClip(iconX, iconY, 7, 7);
            g.drawImage(MainCanvas.selectTriImage, iconX - 7, iconY, 0);
        }
    }

    private static void paintTimeBar(Graphics g, int x, int y) {
        // Builds a 144 px bar from 8x7 cells: a left cap (cell 0), 16 middle cells (cell 1) and a
        // right cap (cell 2) at x + 136. That gives 8 + 16 * 8 + 8 = 144, the arena width.
        g.setClip(x, y + 7, 8, 7);
        g.drawImage(timeBar, x, y + 7, 0);
        for (int i = 0; i < 16; i++) {
            g.setClip(x + 8 + i * 8, y + 7, 8, 7);
            g.drawImage(timeBar, x + 8 + i * 8 - 8, y + 7, 0);
        }
        g.setClip(x + 136, y + 7, 8, 7);
        g.drawImage(timeBar, x + 136 - 16, y + 7, 0);
        // Icons are drawn in order: living enemies, then the pet when alive and unlocked, then the
        // living hero. Later icons cover earlier ones where they overlap.
        for (int i = 0; i < unitCount; i++) {
            if (units[i].hp > 0) {
                paintUnitIcon(g, x + 8, y, i);
            }
        }
        if (BattleState.hp > 0) {
            if (MainCanvas.saveFlag >= 6) {
                paintUnitIcon(g, x + 8, y, -1);
            }
        }
        if (BattleScene.hp > 0) {
            paintUnitIcon(g, x + 8, y, -2);
        }
    }

    private static void paintUnitIcon(Graphics g, int x, int y, int unitIndex) {
        int iconX = x;
        int iconY = y;
        int iconOffset = 0;
        // battleHead holds 13 px cells. An enemy uses cell typeIndex, the hero uses offset 130
        // (cell 10) and the pet uses 143 (cell 11). Each side's gaugeWidth moves its icon along
        // the bar. Enemy icons sit 10 px lower than the hero's and pet's.
        switch (unitIndex) {
            case -2:
                iconX += BattleScene.gaugeWidth;
                iconOffset = 130;
                break;
            case -1:
                iconX += BattleState.gaugeWidth;
                iconOffset = 143;
                break;
            case 0:
            case 1:
            case 2:
                iconX += units[unitIndex].gaugeWidth;
                iconY += 10;
                iconOffset = units[unitIndex].typeIndex * 13;
                break;
        }
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
        // A 14x14 outline surrounds the 13x13 head, which is clipped one pixel inside it.
        g.drawRect(iconX, iconY, 14, 14);
        g.setClip(iconX + 1, iconY + 1, 13, 13);
        g.drawImage(battleHead, iconX + 1 - iconOffset, iconY + 1, 0);
    }

    private static void paintPlayerStatus(Graphics g, int x, int y) {
        int barWidth = 48;
        int labelWidth = 7;
        // Bars use the shown hp/mp values against the maximum plus bonus. Beside each bar, "shown
        // / max" is printed with the slash drawn as a short line.
        MainCanvas.drawGauge(g, x, y + 2, barWidth, BattleScene.maxHp + BattleScene.hpBonus, BattleScene.shownHp, 0x7F0000, 0xFF0000, false, 0);
        MainCanvas.drawNumber(g, x + labelWidth, y, BattleScene.shownHp, 0, 0);
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(0xFFFFFF);
        g.drawLine(x + labelWidth + 16, y + 4, x + labelWidth + 20, y);
        MainCanvas.drawNumber(g, x + labelWidth + 21, y, BattleScene.maxHp + BattleScene.hpBonus, 0, 0);
        MainCanvas.drawGauge(g, x, y + 8, barWidth, BattleScene.maxMp + BattleScene.mpBonus, BattleScene.shownMp, 0x1B1BAC, 0x5151FF, false, 0);
        MainCanvas.drawNumber(g, x + labelWidth, y + 6, BattleScene.shownMp, 0, 0);
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(0xFFFFFF);
        g.drawLine(x + labelWidth + 16, y + 10, x + labelWidth + 20, y + 6);
        MainCanvas.drawNumber(g, x + labelWidth + 21, y + 6, BattleScene.maxMp + BattleScene.mpBonus, 0, 0);
        // Four attribute icons in a 2x2 grid: column i % 2 is 28 px apart and row i / 2 is 6 px
        // apart, with icon i at offset i * 5 in attributeSymbolImage. The top row holds attack and
        // defense, the bottom row magic attack and magic defense, each including its bonus.
        for (int i = 0; i < 4; i++) {
            g.setClip(x + i % 2 * 28, y + 13 + i / 2 * 6, 5, 5);
            g.drawImage(MainCanvas.attributeSymbolImage, x + i % 2 * 28 - i * 5, y + 13 + i / 2 * 6, 0);
        }
        MainCanvas.drawNumber(g, x + 6, y + 13, BattleScene.attack + BattleScene.attackBonus, 0, 0);
        MainCanvas.drawNumber(g, x + 34, y + 13, BattleScene.defense + BattleScene.defenseBonus, 0, 0);
        MainCanvas.drawNumber(g, x + 6, y + 19, BattleScene.magicAttack + BattleScene.magicBonus, 0, 0);
        MainCanvas.drawNumber(g, x + 34, y + 19, BattleScene.magicDefense + BattleScene.magicDefenseBonus, 0, 0);
    }

    private static void paintPetStatus(Graphics g, int x, int y) {
        if (MainCanvas.saveFlag >= 6) {
            // Pet bars are 37 px wide, and the pet's order label is clipped to one character right
            // of the bars.
            MainCanvas.drawGauge(g, x, y + 2, 37, BattleState.maxHp, BattleState.displayHp, 0x7F0000, 0xFF0000, false, 0);
            MainCanvas.drawNumber(g, x + 1, y, BattleState.displayHp, 0, 0);
            g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            g.setColor(0xFFFFFF);
            g.drawLine(x + 16, y + 4, x + 20, y);
            MainCanvas.drawNumber(g, x + 22, y, BattleState.maxHp, 0, 0);
            MainCanvas.drawGauge(g, x, y + 8, 37, BattleState.maxMp, BattleState.displayMp, 0x1B1BAC, 0x5151FF, false, 0);
            MainCanvas.drawNumber(g, x + 1, y + 6, BattleState.displayMp, 0, 0);
            g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            g.setColor(0xFFFFFF);
            g.drawLine(x + 16, y + 10, x + 20, y + 6);
            MainCanvas.drawNumber(g, x + 22, y + 6, BattleState.maxMp, 0, 0);
            MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText(new StringBuffer().append("battleRes.pet_").append(BattleState.petOrder + 1).toString()).substring(0), 1, 0, x + 37, y, 1, x + 37, y, ScreenMetrics.cachedCharWidth, ScreenMetrics.cachedFontHeight, 0xffffff, false, 0xffffff);
            for (int i = 0; i < 4; i++) {
                g.setClip(x + i % 2 * 28, y + 13 + i / 2 * 6, 5, 5);
                g.drawImage(MainCanvas.attributeSymbolImage, x + i % 2 * 28 - i * 5, y + 13 + i / 2 * 6, 0);
            }
            MainCanvas.drawNumber(g, x + 6, y + 13, BattleState.physAttack, 0, 0);
            MainCanvas.drawNumber(g, x + 34, y + 13, BattleState.physDefense, 0, 0);
            MainCanvas.drawNumber(g, x + 6, y + 19, BattleState.magicAttack, 0, 0);
            MainCanvas.drawNumber(g, x + 34, y + 19, BattleState.magicDefense, 0, 0);
        }
    }

    private static void paintUnitStatus(Graphics g, int unitIndex, int x, int y) {
        int width = 48;
        // Enemy blocks show 48 px hp and mp bars 3 px apart with no numbers. The stat grid puts
        // physical and magic attack on the top row and the two defenses below, unlike the hero
        // panel.
        MainCanvas.drawGauge(g, x, y, width, units[unitIndex].maxHp, units[unitIndex].hp, 0x7F0000, 0xFF0000, false, 0);
        MainCanvas.drawGauge(g, x, y + 3, width, units[unitIndex].maxMp, units[unitIndex].mp, 0x1B1BAC, 0x5151FF, false, 0);
        for (int i = 0; i < 4; i++) {
            g.setClip(x + i % 2 * 28, y + 6 + i / 2 * 6, 5, 5);
            g.drawImage(MainCanvas.attributeSymbolImage, x + i % 2 * 28 - i * 5, y + 6 + i / 2 * 6, 0);
        }
        MainCanvas.drawNumber(g, x + 6, y + 6, units[unitIndex].physAttack, 0, 0);
        MainCanvas.drawNumber(g, x + 34, y + 6, units[unitIndex].magicAttack, 0, 0);
        MainCanvas.drawNumber(g, x + 6, y + 12, units[unitIndex].physDefense, 0, 0);
        MainCanvas.drawNumber(g, x + 34, y + 12, units[unitIndex].magicDefense, 0, 0);
    }

    /**
     * 每刷
     */
    public static void update() {
        // Per-frame work runs only in combat (2) and the message screen (8). Other states only
        // advance on keys.
        switch (battleState) {
            case 2:
                updateBattle();
                break;
            case 8:
                updateMessage();
                break;
        }
    }

    private static void updateMessage() {
        PurchaseScreen.updateSuite7Unlock();
    }

    private static void updateBattle() {
        // The hero side, each enemy and the pet update in sequence. The busy flag is recomputed
        // after each so later updates see the current value, and the end check runs last.
        BattleScene.updateBattle();
        updateBusyFlag();
        for (int i = 0; i < unitCount; i++) {
            units[i].update();
            updateBusyFlag();
        }
        BattleState.update();
        updateBusyFlag();
        checkBattleEnd();
    }

    /**
     * 检查战斗结束
     */
    public static void checkBattleEnd() {
        // A win needs every enemy in state 7. It sets state 3 and plays winMusic. Because
        // updateBattle() only runs in state 2, this fires once.
        boolean allDead = true;
        for (int i = 0; i < units.length; i++) {
            if (units[i].state != 7) {
                allDead = false;
            }
        }
        if (allDead) {
            battleState = 3;
            if (MainCanvas.soundEnabled) {
                winMusic.play();
            }
        }

        // The loss test runs after the win test, so a frame where both hold ends as lost. With the
        // pet unlocked, both hero (state 7) and pet (phase 7) must be down. Otherwise the hero
        // alone decides.
        if (MainCanvas.saveFlag >= 6) {
            if (BattleScene.battleState == 7 && BattleState.phase == 7) {
                battleState = 6;
            }
        } else if (BattleScene.battleState == 7) {
            battleState = 6;
        }
    }

    private static void updateBusyFlag() {
        // hasPendingAction is true while any enemy, the hero side or the pet reports busy.
        boolean unitBusy = false;
        for (int i = 0; i < unitCount; i++) {
            if (units[i].busy) {
                unitBusy = true;
            }
        }
        if (unitBusy || BattleScene.busy || BattleState.busy) {
            hasPendingAction = true;
        } else {
            hasPendingAction = false;
        }
    }

    /**
     * 状态机
     */
    public static void keyPressed() {
        // Key input advances the outer flow: 1→2 on FIRE, combat input while in 2, then through
        // experience, drop, victory, loss, escape and message handling.
        switch (battleState) {
            case 1:
                updateStartWait();
                break;
            case 2:
                updateUnits();
                break;
            case 3:
                updateExpGain();
                break;
            case 4:
                updateRandomDrop();
                break;
            case 5:
                updateVictory();
                break;
            case 6:
                updateResultStart();
                break;
            case 7:
                updateEscape();
                break;
            case 8:
                updateMenu();
                break;
        }
    }

    private static void updateMenu() {
        // Dispatches on PurchaseScreen's step. Step 1 has no handler here.
        switch (PurchaseScreen.suite7Step) {
            case 0:
                updateMenuSelect();
                break;
            case 2:
                updateRetry();
                break;
            case 3:
                updateMenuBack();
                break;
        }
    }


    private static void updateMenuSelect() {
        // Key code -7 starts SceneTransition.startTransition(6, 0, 2, 0). Key code -6 resets
        // uiState and moves PurchaseScreen to step 1.
        switch (MainCanvas.lastKeyCode) {
            case -7:
                SceneTransition.startTransition(6, 0, 2, 0);
                break;
            case -6:
                MainCanvas.uiState.reset();
                PurchaseScreen.suite7Step = 1;
                break;
        }
    }

    private static void updateMenuBack() {
        // Key code -7 returns PurchaseScreen to step 0.
        switch (MainCanvas.lastKeyCode) {
            case -7:
                PurchaseScreen.suite7Step = 0;
                break;
        }
    }

    private static void updateRetry() {
        switch (MainCanvas.lastKeyCode) {
            // Either key restarts combat from the first inner state without rebuilding units, so
            // enemies keep their current values. The hero animation offset is reset, and so is the
            // pet's when the pet is unlocked.
            case -7:
            case -6:
                battleState = 2;
                BattleScene.battleState = 1;
                BattleScene.battleAnim.clipOffset = -61;
                if (MainCanvas.saveFlag >= 6) {
                    BattleState.phase = 1;
                    BattleState.petAnim.clipOffset = -39;
                }
                break;
        }
    }

    private static void updateEscape() {
        switch (MainCanvas.lastGameAction) {
            // FIRE returns to the stored field map.
            case Canvas.FIRE:
                SceneTransition.startTransition(6, 27, 9, returnMapId);
                break;
        }
    }

    private static void updateResultStart() {
        switch (MainCanvas.lastGameAction) {
            // After a loss, FIRE opens the message screen with PurchaseScreen state 11.
            case Canvas.FIRE:
                battleState = 8;
                PurchaseScreen.setState((byte) 11);
                break;
        }
    }

    private static void updateVictory() {
        switch (MainCanvas.lastGameAction) {
            case Canvas.FIRE:
                // Map 20 uses startTransition(6, 27, 5, 0) instead of returning to returnMapId.
                switch (MainCanvas.tileMap.mapId) {
                    case 20:
                        SceneTransition.startTransition(6, 27, 5, 0);
                        break;
                    default:
                        SceneTransition.startTransition(6, 27, 9, returnMapId);
                        break;
                }
                break;
        }
    }

    private static void updateRandomDrop() {
        switch (MainCanvas.lastGameAction) {
            case Canvas.FIRE:
                // Drop roll: randomInt(0, 99) must fall below the balance.dropRate value plus
                // twice dropRateBonus. For example, a rate of 30 with bonus 5 gives a threshold of
                // 40.
                if (MainCanvas.randomInt(0, 99) < MainCanvas.textTableC.getInt("balance.dropRate") + dropRateBonus * 2) {
                    itemDropped = true;
                    // Takes the first bag entry of type 0. Clearing itemDropped stops later
                    // matches. The slot is reset before its name is read, and names with a
                    // non-zero extraSlot get extraName prefixed.
                    for (int i = 0; i < BattleScene.bagItems.length; i++) {
                        if (BattleScene.bagItems[i].type == 0 && itemDropped) {
                            itemDropped = false;
                            BattleScene.bagItems[i].reset();
                            if (BattleScene.bagItems[i].extraSlot != 0) {
                                itemName = new StringBuffer().append(BattleScene.bagItems[i].extraName).append(BattleScene.bagItems[i].name).toString();
                            } else {
                                itemName = BattleScene.bagItems[i].name;
                            }
                        }
                    }
                    battleState = 5;
                } else {
                    // A failed roll skips the item popup and leaves with the same transition as
                    // updateVictory().
                    switch (MainCanvas.tileMap.mapId) {
                        case 20:
                            SceneTransition.startTransition(6, 27, 5, 0);
                            break;
                        default:
                            SceneTransition.startTransition(6, 27, 9, returnMapId);
                            break;
                    }
                }
                break;
        }
    }

    private static void updateExpGain() {
        switch (MainCanvas.lastGameAction) {
            case Canvas.FIRE:
                // Sums expReward over all enemies. The hero gains it once, or twice with flagD.
                expGained = 0;
                for (int i = 0; i < unitCount; i++) {
                    expGained += units[i].expReward;
                }
                levelUp = false;
                BattleScene.exp += expGained;
                if (MainCanvas.flagD) {
                    BattleScene.exp += expGained;
                }

                boolean canLevelUp = true;
                if (!MainCanvas.flagG && BattleScene.level >= 10) {
                    canLevelUp = false;
                }
                // At most one level per battle. The threshold is level * level * 2, and exp resets
                // to 0 with no carry-over. For example, at level 4 with exp 20, a 15-point gain
                // under flagD gives 50 ≥ 32, so the hero reaches level 5 with exp 0.
                if (canLevelUp && BattleScene.exp >= BattleScene.level * BattleScene.level * 2) {
                    BattleScene.exp = 0;
                    BattleScene.level++;
                    BattleScene.statPoints += 5;
                    // Stats are recalculated before the refill so hp and mp use the new maxima.
                    // The pet is refilled to its own maximum.
                    BattleScene.recalcBaseStats();
                    BattleScene.hp = BattleScene.maxHp + BattleScene.hpBonus;
                    BattleScene.mp = BattleScene.maxMp + BattleScene.mpBonus;
                    BattleState.hp = BattleState.maxHp;
                    BattleState.mp = BattleState.maxMp;
                    levelUp = true;
                }
                // Satiety drops by 5 after every win, whether or not a level was gained.
                BattleState.satiety -= 5;
                battleState = 4;
                break;
        }
    }

    private static void updateStartWait() {
        switch (MainCanvas.lastGameAction) {
            case Canvas.FIRE:
                // FIRE leaves the start prompt, and update() begins running combat in state 2.
                battleState = 2;
                break;
        }
    }

    private static void updateUnits() {
        // During combat all key handling belongs to BattleScene.
        BattleScene.battleKeyPressed();
    }


    public static void lateUpdate() {
    }

    public static void keyReleased() {
    }

}
