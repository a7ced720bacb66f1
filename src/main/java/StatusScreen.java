/*
 * Runs a six-page status menu with player stats, equipment, bag items, skills, pets and system
 * settings, laid side by side and slid horizontally. enterScreen loads images and rebuilds the
 * skill list. updatePage then routes the last key to the current page's handler, which changes
 * shared BattleScene, BattleState and MainCanvas state, and updateStatus eases every cursor
 * highlight and the page slide toward their targets through approach. paint draws all six pages
 * each time; each page skips itself when off screen and draws its own popup according to a
 * per-page mode field. Leaving goes through SceneTransition, either back to the stored scene and
 * map or, via closeScreen, after a save.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static, so cursor positions and popup modes persist between visits unless
 * enterScreen resets them.
 */
public class StatusScreen
{
    /**
     * Map id handed to SceneTransition when the back key or system entry 3 leaves the screen,
     * paired with returnSceneId.
     */
    private static int returnMapId;
    /**
     * Index of the visible page: 0 stats, 1 equipment, 2 items, 3 skills, 4 pets, 5 system.
     * handleTabSwitch keeps it within 0..5 by wrapping.
     */
    private static int currentPage;
    /**
     * 0 shows the system menu, 1 the colour theme picker and 2 the help pages; each mode routes
     * input differently in updateSystemPage.
     */
    private static int systemMode;
    /**
     * 0 is the bag list, 1 the three-option action popup, and 2 the notebook reader opened from
     * type 17 items.
     */
    private static int itemPopupMode;
    /**
     * 0 is slot selection, 1 the remove/back prompt, and 2 the bag-full message drawn on top of
     * that prompt.
     */
    private static int equipPopupMode;
    /**
     * 0 is the pet list, 1 the action popup for the selected pet, and 2 the satiety-full message.
     */
    private static int petPanelMode;
    /**
     * 0 skill list, 1 use/back popup, 2 target chooser over that popup, 3 heal report; FIRE moves
     * along this chain and choosing back moves one step back.
     */
    private static int skillPopupMode;
    public static Image statusIconImage;
    /**
     * Drawn x offset of the tab highlight, eased toward currentPage * 18, one icon slot width per
     * page.
     */
    private static int tabScrollOffset;
    public static Image petBattleImage;
    /**
     * Target for slideOffset. updatePage sets it to -currentPage * screenWidth so the chosen page
     * settles at the left edge.
     */
    private static int tabTargetOffset;
    /**
     * Horizontal slide shared by all page painters; page p is drawn at slideOffset + p *
     * screenWidth + 32.
     */
    private static int slideOffset;
    private static int statCursor;
    /**
     * This and the other highlight offsets below are animated pixel positions. updateOffsets eases
     * each one from its cursor times a row height, so a cursor change slides the box instead of
     * making it jump.
     */
    private static int statBarOffset;
    private static int itemCursor;
    private static int itemBarOffset;
    private static int itemActionCursor;
    private static int itemActionOffset;
    /**
     * Y the item list should settle at. scrollItemList shifts it by 12 so the cursor row stays
     * between y 110 and 158.
     */
    private static int itemListTarget;
    /**
     * Current drawn y of bag row 0, eased toward itemListTarget one step per update.
     */
    private static int itemListY;
    /**
     * Y of the first notebook line. 24 is the top resting value, and scrolling down lowers it in
     * steps of 8.
     */
    private static int notebookScroll;
    /**
     * Y just below the last notebook line. Each paintNotebook call recomputes it, and
     * scrollItemList reads it to stop scrolling down.
     */
    private static int notebookBottom;
    /**
     * Set by up or down presses in the notebook and held until resetNotebookScroll clears them;
     * while set, scrollItemList scrolls on every update.
     */
    private static boolean notebookPageDown;
    private static boolean notebookPageUp;
    /**
     * Bob of the scroll arrows, cycling 0, 1, 2 pixels and advanced once per scroll step.
     */
    private static int arrowUpAnim;
    private static int arrowDownAnim;
    private static int equipSlotCursor;
    private static int equipListOffset;
    private static int swapChoice;
    private static int swapChoiceOffset;
    private static int skillCursor;
    private static int skillListOffset;
    private static int skillUseChoice;
    private static int skillPopupOffset;
    private static int skillTargetChoice;
    private static int skillTargetOffset;
    /**
     * HP restored by the last skill use after capping to the target's missing HP; paintSkillTarget
     * shows it in the report.
     */
    private static int skillHeal;
    private static int petCursor;
    private static int petListOffset;
    private static int petActionChoice;
    private static int petActionOffset;
    private static int systemCursor;
    private static int systemBarOffset;
    /**
     * Animated height of the system highlight box; entry 1 is taller because it also covers the
     * theme sample window.
     */
    private static int systemBarHeight;
    private static int colorThemeCursor;
    private static int colorPickOffset;
    /**
     * Scene id handed to SceneTransition on leaving; enterScreen stores it together with
     * returnMapId.
     */
    private static int returnSceneId;

    /**
     * Prepares the screen when it is opened from another scene. An image loads only while its
     * reference is null, so a second entry without releaseImages reuses it, and progress advances
     * between loads for the transition. Skills are rebuilt: slot i is filled only when saveFlag is
     * at least 10 and level reaches 1 + 2i, so at level 5 slots 0, 1 and 2 exist and the rest stay
     * null. Page, slide and tab positions reset to page 0, while the other cursors keep their last
     * values.
     */
    public static void enterScreen(int fromScreen, int fromMap)
    {
        returnSceneId = fromScreen;
        returnMapId = fromMap;
        if (statusIconImage == null) statusIconImage = ImageLoader.loadImage("/status_Icon.png");
        SceneTransition.advanceProgress();
        if (petBattleImage == null) petBattleImage = ImageLoader.loadImage("/pet_Battle.png");
        SceneTransition.advanceProgress();
        if (MainCanvas.statusWeaponImage == null) MainCanvas.statusWeaponImage = ImageLoader.loadImage("/status_Weapon.png");
        SceneTransition.advanceProgress();
        if (MainCanvas.statusArmorImage == null) MainCanvas.statusArmorImage  = ImageLoader.loadImage("/status_Armor.png");
        SceneTransition.advanceProgress();
        if (MainCanvas.statusExtraImage == null) MainCanvas.statusExtraImage = ImageLoader.loadImage("/status_Extra.png");
        SceneTransition.advanceProgress();
        if (MainCanvas.statusBootImage == null) MainCanvas.statusBootImage = ImageLoader.loadImage("/status_Boot.png");
        if (MainCanvas.stoneImage == null) MainCanvas.stoneImage = ImageLoader.loadImage("/stone.png");
        if (MainCanvas.wordImage == null) MainCanvas.wordImage = ImageLoader.loadImage("/word.png");
        SceneTransition.advanceProgress();
        BattleScene.skills = new Skill[BattleScene.skillIds.length];
        for (int i = 0; i < BattleScene.skillIds.length; ++i)
        {
            if (MainCanvas.saveFlag >= 10 && BattleScene.level >= 1 + i * 2) BattleScene.skills[i] = new Skill(BattleScene.skillIds[i]);
        }
        SceneTransition.advanceProgress();
        // 110 is the top row of the visible list area in paintItems, so bag row 0 starts at the
        // top with no scroll animation.
        itemListTarget = itemListY = 110;
        SceneTransition.advanceProgress();
        // 24 puts the first notebook line at the top of the reader window, the same limit
        // scrollItemList scrolls back up to.
        notebookScroll = 24;
        // slideOffset and tabScrollOffset are set along with their targets, so the screen opens on
        // page 0 without sliding in from the last page used.
        tabTargetOffset = slideOffset = tabScrollOffset = currentPage = 0;
    }

    /**
     * Clears the image references so the memory can be reclaimed; enterScreen reloads whichever
     * are null on the next visit.
     */
    public static void releaseImages()
    {
        statusIconImage = petBattleImage = null;
        MainCanvas.statusWeaponImage = MainCanvas.statusArmorImage =  MainCanvas.statusExtraImage = MainCanvas.statusBootImage = null;
        MainCanvas.stoneImage = null;
        MainCanvas.wordImage = null;
    }

    /**
     * Clears to theme colour 0, then draws the tab bar and all six pages in order. Each page
     * painter returns early when its slide position is off screen, so only the page in view, or
     * two neighbours during a slide, are drawn. Popups are drawn inside the page painters after
     * their page content, so they appear on top.
     */
    public static void paint(Graphics g)
    {
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][0]);
        g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        MainCanvas.drawSoftKeyRight(g);
        paintTabBar(g);
        paintStats(g);
        paintEquip(g);
        paintItems(g);
        paintSkills(g);
        paintPets(g);
        paintSystem(g);
    }

    private static void paintStats(Graphics g)
    {
        // Page 0 position: slideOffset plus zero screen widths, moved 32 right and 24 down from
        // the 56 base. The other painters use the same pattern with page index 1 to 5.
        int posX = slideOffset + ScreenMetrics.screenWidth * 0;
        int posY = 56;
        posX += 32;
        posY += 24;
        // Skips drawing when the page is a full screen width or more away, e.g. with width 176 a
        // page at x 176 or -176 is skipped but one at -150 is still drawn.
        if (posX <= -ScreenMetrics.screenWidth || posX >= ScreenMetrics.screenWidth) return;
        int panelWidth = 108;
        int panelHeight = 136;
        // drawWindow takes a centre point: x + 52 with width 80 puts the main panel's left edge at
        // x + 12. The second window sits to its right and holds the allocatable stats.
        MainCanvas.drawWindow(g, posX + 12 + 40, posY + panelHeight / 2, 80, panelHeight, true);
        MainCanvas.drawWindow(g, posX + panelWidth + 20, posY + 28 + 40, 40, 80, true);
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(16510611);
        g.drawLine(posX + panelWidth + 1, posY + 92, posX + panelWidth + 38, posY + 92);
        // Highlight for the allocation column, moved down by statBarOffset, which eases to
        // statCursor * 12 to match the 12 px rows from posY + 35.
        MainCanvas.drawBox(g, posX + panelWidth + 1, posY + 31 + statBarOffset, 38, 13);
        MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.playerTxt_1"), 2, 0, posX + 14, posY + 1, 0, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 16777215);
        MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.playerTxt_2"), 3, 0, posX + 14, posY + 110, 0, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 16777215);
        MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.playerTxt_3"), 2, 0, posX + panelWidth + 1, posY + 31, 0, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 16777215);
        MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.playerTxt_4"), 2, 0, posX + panelWidth + 1, posY + 94, 0, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 16777215);
        MainCanvas.drawNumber(g, posX + 76, posY + 4, BattleScene.level, 0, 0);
        MainCanvas.drawNumber(g, posX + 55, posY + 16, BattleScene.exp, 0, 0);
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(16777215);
        g.drawLine(posX + 70, posY + 20, posX + 74, posY + 16);
        // The figure after the slash is level * level * 2, e.g. 50 at level 5. The short diagonal
        // line drawn just before it serves as the slash.
        MainCanvas.drawNumber(g, posX + 76, posY + 16, BattleScene.level * BattleScene.level * 2, 0, 0);
        // Gauge and maximum both use maxHp plus hpBonus, so equipment bonuses raise the displayed
        // maximum; MP below follows the same rule with mpBonus.
        MainCanvas.drawGauge(g, posX + 40, posY + 30, 50, BattleScene.maxHp + BattleScene.hpBonus, BattleScene.hp, 8323072, 16711680, false, 0);
        MainCanvas.drawNumber(g, posX + 55, posY + 28, BattleScene.hp, 0, 0);
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(16777215);
        g.drawLine(posX + 70, posY + 32, posX + 74, posY + 28);
        MainCanvas.drawNumber(g, posX + 76, posY + 28, BattleScene.maxHp + BattleScene.hpBonus, 0, 0);
        MainCanvas.drawGauge(g, posX + 40, posY + 42, 50, BattleScene.maxMp + BattleScene.mpBonus, BattleScene.mp, 1776556, 5329407, false, 0);
        MainCanvas.drawNumber(g, posX + 55, posY + 40, BattleScene.mp, 0, 0);
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(16777215);
        g.drawLine(posX + 70, posY + 44, posX + 74, posY + 40);
        MainCanvas.drawNumber(g, posX + 76, posY + 40, BattleScene.maxMp + BattleScene.mpBonus, 0, 0);
        MainCanvas.drawNumber(g, posX + 55, posY + 52, BattleScene.attack, 0, 0);
        // Bonus figures pass format arguments 2 and 1 to drawNumber, unlike the 0 and 0 used for
        // base values.
        MainCanvas.drawNumber(g, posX + 76, posY + 52, BattleScene.attackBonus, 2, 1);
        MainCanvas.drawNumber(g, posX + 55, posY + 64, BattleScene.defense, 0, 0);
        MainCanvas.drawNumber(g, posX + 76, posY + 64, BattleScene.defenseBonus, 2, 1);
        MainCanvas.drawNumber(g, posX + 55, posY + 76, BattleScene.magicAttack, 0, 0);
        MainCanvas.drawNumber(g, posX + 76, posY + 76, BattleScene.magicBonus, 2, 1);
        MainCanvas.drawNumber(g, posX + 55, posY + 88, BattleScene.magicDefense, 0, 0);
        MainCanvas.drawNumber(g, posX + 76, posY + 88, BattleScene.magicDefenseBonus, 2, 1);
        MainCanvas.drawNumber(g, posX + 55, posY + 100, BattleScene.speed, 0, 0);
        MainCanvas.drawNumber(g, posX + 76, posY + 100, BattleScene.speedBonus, 2, 1);
        MainCanvas.drawNumber(g, posX + 55, posY + 112, BattleScene.hitRate, 0, 0);
        MainCanvas.drawNumber(g, posX + 76, posY + 112, BattleScene.hitRateBonus, 2, 1);
        MainCanvas.drawNumber(g, posX + 55, posY + 124, BattleScene.critical, 0, 0);
        MainCanvas.drawNumber(g, posX + 76, posY + 124, BattleScene.criticalBonus, 2, 1);
        // Allocation column in statCursor order, which is the five values updateStatsPage
        // increments, followed by the remaining stat points below the divider line.
        MainCanvas.drawNumber(g, posX + panelWidth + 24, posY + 35, BattleScene.pAtkBase, 0, 0);
        MainCanvas.drawNumber(g, posX + panelWidth + 24, posY + 47, BattleScene.speedBase, 0, 0);
        MainCanvas.drawNumber(g, posX + panelWidth + 24, posY + 59, BattleScene.enduranceBase, 0, 0);
        MainCanvas.drawNumber(g, posX + panelWidth + 24, posY + 71, BattleScene.mAtkBase, 0, 0);
        MainCanvas.drawNumber(g, posX + panelWidth + 24, posY + 83, BattleScene.magicBase, 0, 0);
        MainCanvas.drawNumber(g, posX + panelWidth + 24, posY + 98, BattleScene.statPoints, 0, 0);
    }

    /**
     * Draws the equipment slot list with the selected slot's detail card beside it. Popup mode 1
     * adds the remove prompt; mode 2 draws that prompt with the bag-full message over it.
     */
    private static void paintEquip(Graphics g)
    {
        int posX = slideOffset + ScreenMetrics.screenWidth * 1;
        int posY = 56;
        posX += 32;
        posY += 24;
        if (posX <= -ScreenMetrics.screenWidth || posX >= ScreenMetrics.screenWidth) return;
        int panelWidth = 86;
        int panelHeight = 0;
        MainCanvas.drawWindow(g, posX + 10 + 32, posY + 16 + 52, 64, 104, true);
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
        g.drawLine(posX + 11, posY + 29, posX + 72, posY + 29);
        // equip_Title is split by character range: characters 0-1 form the header and 2-7 the slot
        // labels, so the text must hold at least eight characters.
        MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.equip_Title").substring(0, 2), 2, 0, posX + 30, posY + 16, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, MainCanvas.colorPalette[MainCanvas.colorScheme][1], false, 0);
        // Highlight moves 31 px per slot, the same spacing as the slot rows drawn below.
        MainCanvas.drawBox(g, posX + 11, posY + 44 + equipListOffset, 62, 13);
        MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.equip_Title").substring(2, 8), 2, 0, posX + 11, posY + 30, 20, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, MainCanvas.colorPalette[MainCanvas.colorScheme][1], false, 0);
        int j = 0;
        while (j < BattleScene.equipped.length)
        {
            int startX;
            // Type 0 marks an empty slot, which draws nothing.
            if (BattleScene.equipped[j].type != 0)
            {
                // Items with an extra slot show extraName first in a separate colour and push the
                // name right, from x + 24 to x + 36.
                if (BattleScene.equipped[j].extraSlot > 0)
                {
                    startX = posX + 36;
                    MainCanvas.drawBitmapText(g, BattleScene.equipped[j].extraName, 2, 0, posX + 12, posY + 44 + j * 31, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 15888649, false, 0);
                }
                else
                {
                    startX = posX + 24;
                }
                
                MainCanvas.drawBitmapText(g, BattleScene.equipped[j].name, 3, 0, startX, posY + 44 + j * 31, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 0);
            }
            ++j;
        }
        // The card always shows equipped[equipSlotCursor], whether or not that slot is empty.
        MainCanvas.drawEquipmentCard(g, BattleScene.equipped[equipSlotCursor], posX + panelWidth, posY + panelHeight);
        switch (equipPopupMode)
        {
            case 1:
                paintEquipRemovePrompt(g, posX);
            break;

            case 2:
                paintEquipRemovePrompt(g, posX);
                paintEquipFullPrompt(g, posX);
            break;
        }
    }

    /**
     * Drawn over the remove prompt, centred on the equipment page's slid position and sized four
     * characters wide by one line high.
     */
    private static void paintEquipFullPrompt(Graphics g, int offsetX)
    {
        MainCanvas.drawWindow(g, offsetX + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, ScreenMetrics.cachedCharWidth * 4 + 2, ScreenMetrics.cachedFontHeight, true);
        MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("statusRes.equip_Full"), 4, 17, offsetX + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2 - ScreenMetrics.cachedFontHeight / 2 - 2, 1, 16777215, false, 0);
    }

    private static void paintEquipRemovePrompt(Graphics g, int offsetX)
    {
        // Two-line remove/back prompt. The highlight offset swapChoiceOffset eases to swapChoice *
        // 12 in updateOffsets.
        MainCanvas.drawWindow(g, offsetX + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, 40, ScreenMetrics.cachedFontHeight * 2, true);
        MainCanvas.drawBox(g, offsetX + ScreenMetrics.screenWidth / 2 - 18, ScreenMetrics.screenHeight / 2 - ScreenMetrics.cachedFontHeight + swapChoiceOffset, 37, ScreenMetrics.cachedFontHeight + 1);
        MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("statusRes.equip_Remove"), 2, 17, offsetX + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2 - ScreenMetrics.cachedFontHeight, 1, 16777215, false, 0);
        MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("statusRes.item_Back"), 2, 17, offsetX + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, 1, 16777215, false, 0);
    }

    /**
     * Draws a scrolling five-row view of the bag, a position counter and the card for the item
     * under the cursor, plus the action popup in mode 1 or the notebook in mode 2.
     */
    private static void paintItems(Graphics g)
    {
        int baseX = slideOffset + ScreenMetrics.screenWidth * 2;
        int baseY = 56;
        int offsetX = 0;
        baseX += 32;
        baseY += 24;
        if (baseX <= -ScreenMetrics.screenWidth || baseX >= ScreenMetrics.screenWidth) return;
        MainCanvas.drawWindow(g, baseX + 10 + 32, 138, 64, 84, true);
        // textY runs down the panel: 96 title, 108 divider, 110 first list row, 170 bottom
        // divider, 172 counter.
        int textY = 96;
        MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.item_Title"), 2, 0, baseX + 30, textY, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, MainCanvas.colorPalette[MainCanvas.colorScheme][1], false, 0);
        textY += 12;
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
        g.drawLine(baseX + 11, textY, baseX + 72, textY);
        textY += 2;
        // The highlight sits at itemListY + itemBarOffset. The list eases toward itemListTarget
        // and the bar toward itemCursor * 12, and the box is clipped to the 61 px list area so it
        // stays inside it while scrolling.
        MainCanvas.drawBoxClipped(g, baseX + 11, itemListY + itemBarOffset, 62, 13, baseX + 10, textY - 1, 64, 61);
        for (int i = 0; i < BattleScene.bagItems.length; ++i)
        {
            // Row i is drawn at itemListY + 12i only when that falls between 110 and 158. With
            // itemListY 74, for example, rows 3 to 7 are visible.
            if (BattleScene.bagItems[i].type != 0 && itemListY + i * 12 >= textY && itemListY + i * 12 <= textY + 60 - 12)
            {
                int startX;
                if (BattleScene.bagItems[i].extraSlot > 0)
                {
                    startX = baseX + 36;
                    MainCanvas.drawBitmapText(g, BattleScene.bagItems[i].extraName, 2, 0, baseX + 12, itemListY + i * 12, 1, baseX + 12, 88, 59, 77, 15888649, false, 0);
                }
                else
                {
                    startX = baseX + 24;
                }
                
                MainCanvas.drawBitmapText(g, BattleScene.bagItems[i].name, 3, 0, startX, itemListY + i * 12, 1, baseX + 12, 88, 59, 77, 16777215, false, 0);
            }
        }
        textY += 60;
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
        g.drawLine(baseX + 11, textY, baseX + 72, textY);
        textY += 2;
        // The counter reads cursor position over 32; updateEquipPopup also searches only the first
        // 32 bag slots for space.
        MainCanvas.drawNumber(g, baseX + 22, textY, 32, 0, 0);
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.drawLine(baseX + 21, textY + 4, baseX + 25, textY);
        MainCanvas.drawNumber(g, baseX + 7, textY, itemCursor + 1, 0, 0);
        // The card is drawn for bagItems[itemCursor] even when that slot is empty.
        MainCanvas.drawEquipmentCard(g, BattleScene.bagItems[itemCursor], baseX + 86 + offsetX, baseY);
        switch (itemPopupMode)
        {
            case 1:
                paintItemActions(g, baseX);
            break;

            case 2:
                paintNotebook(g);
            break;
        }
    }

    /**
     * Three-line popup with equip or read, drop, and back. An option that does not apply is drawn
     * in theme colour 0, the background colour, matching the cases updateItemAction ignores: equip
     * for types outside 1-7, and drop for type 17.
     */
    private static void paintItemActions(Graphics g, int offsetX)
    {
        MainCanvas.drawWindow(g, offsetX + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, 40, ScreenMetrics.cachedFontHeight * 3, true);
        // The highlight starts 1.5 lines above centre and moves one font line per itemActionCursor
        // step.
        MainCanvas.drawBox(g, offsetX + ScreenMetrics.screenWidth / 2 - 18, ScreenMetrics.screenHeight / 2 - ScreenMetrics.cachedFontHeight * 3 / 2 + itemActionOffset, 37, ScreenMetrics.cachedFontHeight + 1);
        if (BattleScene.bagItems[itemCursor].type != 17)
        {
            int useColor;
            if (BattleScene.bagItems[itemCursor].type <= 7 && BattleScene.bagItems[itemCursor].type > 0) useColor = 16777215; else useColor = MainCanvas.colorPalette[MainCanvas.colorScheme][0];
            MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("statusRes.item_Equip"), 2, 17, offsetX + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2 - ScreenMetrics.cachedFontHeight * 3 / 2, 1, useColor, false, 0);
        }
        else
        {
            MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("statusRes.item_Read"), 2, 17, offsetX + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2 - ScreenMetrics.cachedFontHeight * 3 / 2, 1, 16777215, false, 0);
        }
        int readColor;
        if (BattleScene.bagItems[itemCursor].type != 17) readColor = 16777215; else readColor = MainCanvas.colorPalette[MainCanvas.colorScheme][0];
        MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("statusRes.item_Drop"), 2, 17, offsetX + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2 - ScreenMetrics.cachedFontHeight / 2, 1, readColor, false, 0);
        MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("statusRes.item_Back"), 2, 17, offsetX + ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2 + ScreenMetrics.cachedFontHeight / 2, 1, 16777215, false, 0);
    }

    /**
     * Draws the skill name list on the left and, for the highlighted unlocked skill, a detail
     * window with its MP and TP costs and its description text.
     */
    private static void paintSkills(Graphics g)
    {
        int baseX = slideOffset + ScreenMetrics.screenWidth * 3;
        int baseY = 56;
        int offsetX = 0;
        int offsetY = 0;
        baseX += 32;
        baseY += 24;
        if (baseX <= -ScreenMetrics.screenWidth || baseX >= ScreenMetrics.screenWidth) return;
        MainCanvas.drawWindow(g, baseX + 14 + 21, baseY + 44, 42, 88, true);
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
        g.drawLine(baseX + 15, baseY + 14, baseX + 54, baseY + 14);
        // skill_Txt is sliced by character ranges 0-2, 2-10 and 10-14 for the header and the two
        // label blocks of the detail window.
        MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.skill_Txt").substring(0, 2), 2, 0, baseX + 22, baseY + 1, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, MainCanvas.colorPalette[MainCanvas.colorScheme][1], false, 0);
        // Rows are 14 px apart, the same scale updateOffsets uses for skillListOffset.
        MainCanvas.drawBox(g, baseX + 15, baseY + 16 + skillListOffset, 40, 14);
        // Null entries are locked skills and leave their row blank.
        for (int k = 0; k < BattleScene.skills.length; ++k)
        {
            if (BattleScene.skills[k] != null) MainCanvas.drawBitmapText(g, BattleScene.skills[k].name, 3, 0, baseX + 16, baseY + 17 + k * 14, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 0);
        }
        MainCanvas.drawWindow(g, baseX + 74 + 43 + offsetX, baseY + 68 + offsetY, 86, 136, true);
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
        g.drawLine(baseX + 75 + offsetX, baseY + 18 + offsetY, baseX + 158 + offsetX, baseY + 18 + offsetY);
        g.drawLine(baseX + 75 + offsetX, baseY + 56 + offsetY, baseX + 158 + offsetX, baseY + 56 + offsetY);
        if (BattleScene.skills[skillCursor] != null)
        {
            MainCanvas.drawBitmapText(g, BattleScene.skills[skillCursor].name, 3, 0, baseX + 100 + offsetX, baseY + 3 + offsetY, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 0);
            MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.skill_Txt").substring(2, 10), 4, 0, baseX + 76 + offsetX, baseY + 24 + offsetY, 4, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 0);
            MainCanvas.drawNumber(g, baseX + 140 + offsetX, baseY + 27 + offsetY, BattleScene.skills[skillCursor].mpCost, 0, 0);
            MainCanvas.drawNumber(g, baseX + 140 + offsetX, baseY + 43 + offsetY, BattleScene.skills[skillCursor].tpCost, 0, 0);
            MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.skill_Txt").substring(10, 14), 4, 0, baseX + 76 + offsetX, baseY + 58 + offsetY, 4, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 0);
            // The description key is numbered from 1, so cursor 0 reads statusRes.skillIns_1.
            MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.skillIns_" + (skillCursor + 1)), 7, 0, baseX + 76 + offsetX, baseY + 75 + offsetY, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 0);
        }
        switch (skillPopupMode)
        {
            case 1: //fall through to 2
            case 2:
                // In mode 2 paintSkillActions also draws the target list over the use popup.
                paintSkillActions(g);
            break;

            case 3:
                paintSkillTarget(g);
            break;
        }
    }

    /**
     * Use/back popup. Use is greyed when the skill id is not 0 or MP is below its cost, the same
     * checks updateSkillUse makes before moving to mode 2.
     */
    private static void paintSkillActions(Graphics g)
    {
        MainCanvas.drawWindow(g, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, ScreenMetrics.cachedCharWidth * 2 + 2, ScreenMetrics.cachedFontHeight * 2, true);
        MainCanvas.drawBox(g, ScreenMetrics.screenWidth / 2 - 12, ScreenMetrics.screenHeight / 2 - ScreenMetrics.cachedFontHeight + skillPopupOffset, 24, ScreenMetrics.cachedFontHeight + 1);
        int skillColor;
        if (BattleScene.skills[skillCursor].skillId != 0) skillColor = 5592405;
        else if (BattleScene.mp < BattleScene.skills[skillCursor].mpCost) skillColor = 5592405; else skillColor = 16777215;
        MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("statusRes.skill_Use"), 2, 17, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2 - ScreenMetrics.cachedFontHeight, 1, skillColor, false, 0);
        MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("statusRes.item_Back"), 2, 17, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, 1, 16777215, false, 0);
        if (skillPopupMode == 2)
        {
            // The target list opens below and to the right of the use popup with self, pet and
            // back, and its box offset is eased from skillTargetChoice.
            MainCanvas.drawWindow(g, ScreenMetrics.screenWidth / 2 + ScreenMetrics.cachedCharWidth * 2, ScreenMetrics.screenHeight / 2 + ScreenMetrics.cachedFontHeight * 3 / 2, ScreenMetrics.cachedCharWidth * 3 + 2, ScreenMetrics.cachedFontHeight * 3, true);
            MainCanvas.drawBox(g, ScreenMetrics.screenWidth / 2 + ScreenMetrics.cachedCharWidth * 2 - 18, ScreenMetrics.screenHeight / 2 + ScreenMetrics.cachedFontHeight - ScreenMetrics.cachedFontHeight + skillTargetOffset, 36, ScreenMetrics.cachedFontHeight + 1);
            MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("statusRes.skill_Target1"), 3, 17, ScreenMetrics.screenWidth / 2 + ScreenMetrics.cachedCharWidth * 2, ScreenMetrics.screenHeight / 2, 1, 16777215, false, 0);
            MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("statusRes.skill_Target2"), 3, 17, ScreenMetrics.screenWidth / 2 + ScreenMetrics.cachedCharWidth * 2, ScreenMetrics.screenHeight / 2 + ScreenMetrics.cachedFontHeight, 1, 16777215, false, 0);
            MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("statusRes.item_Back"), 3, 17, ScreenMetrics.screenWidth / 2 + ScreenMetrics.cachedCharWidth * 2, ScreenMetrics.screenHeight / 2 + ScreenMetrics.cachedFontHeight * 2, 1, 16777215, false, 0);
        }
    }

    /**
     * Heal report after a skill resolves: target name with the report text and skillHeal, then an
     * HP gauge and current/max figures. The player's maximum includes hpBonus; the pet's values
     * come from BattleState.
     */
    private static void paintSkillTarget(Graphics g)
    {
        MainCanvas.drawWindow(g, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, ScreenMetrics.cachedCharWidth * 9 + 2, ScreenMetrics.cachedFontHeight * 2, true);
        String targetName = "";
        int max = 0;
        int currentVal = 0;
        switch (skillTargetChoice)
        {
            case 0:
                targetName = MainCanvas.textTable.getText("statusRes.skill_Target1");
                max = BattleScene.maxHp + BattleScene.hpBonus;
                currentVal = BattleScene.hp;
            break;

            case 1:
                targetName = MainCanvas.textTable.getText("statusRes.skill_Target2");
                max = BattleState.maxHp;
                currentVal = BattleState.hp;
            break;
        }
        MainCanvas.drawLabeledNumber(g, targetName + MainCanvas.textTable.getText("statusRes.report"), skillHeal, ScreenMetrics.screenWidth / 2 - ScreenMetrics.cachedCharWidth * 9 / 2, ScreenMetrics.screenHeight / 2 - ScreenMetrics.cachedFontHeight + 1, ScreenMetrics.cachedCharWidth * 9, 16777215, 0, 0);
        MainCanvas.drawGauge(g, ScreenMetrics.screenWidth / 2 - 24, ScreenMetrics.screenHeight / 2 + 8, 48, max, currentVal, 8323072, 16711680, false, 0);
        MainCanvas.drawNumberPair(g, ScreenMetrics.screenWidth / 2 - 6, ScreenMetrics.screenHeight / 2 + 6, currentVal, max, 0, 0);
    }

    /**
     * The pet page is built only when saveFlag is at least 6. Before that, a noPet message appears
     * while the page's x is within half a screen of 0, so it shows only when the pet page is close
     * to centred.
     */
    private static void paintPets(Graphics g)
    {
        if (MainCanvas.saveFlag >= 6)
        {
            int baseX = slideOffset + ScreenMetrics.screenWidth * 4;
            int baseY = 56;
            int panelX = 118;
            baseX += 32;
            baseY += 24;
            if (baseX > -ScreenMetrics.screenWidth && baseX < ScreenMetrics.screenWidth)
            {
                MainCanvas.drawWindow(g, baseX + 16 + 40, baseY + 121 / 2, 80, 121, true);
                int rowY = baseY;
                // Clips a 33 by 21 window and draws the image 26 px higher, so the part of
                // petBattleImage starting 26 px from its top shows.
                g.setClip(baseX + 39, rowY, 33, 21);
                g.drawImage(petBattleImage, baseX + 39, rowY - 26, 0);
                rowY += 24;
                g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
                g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
                g.drawLine(baseX + 17, rowY, baseX + 94, rowY);
                rowY += 2;
                MainCanvas.drawGauge(g, baseX + 18, rowY + 1, 76, BattleState.maxHp, BattleState.hp, 8323072, 16711680, false, 0);
                MainCanvas.drawNumberPair(g, baseX + 58, rowY, BattleState.hp, BattleState.maxHp, 0, 0);
                rowY += 8;
                MainCanvas.drawGauge(g, baseX + 18, rowY + 1, 76, BattleState.maxMp, BattleState.mp, 1776556, 5329407, false, 0);
                MainCanvas.drawNumberPair(g, baseX + 58, rowY, BattleState.mp, BattleState.maxMp, 0, 0);
                rowY += 8;
                g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
                g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
                g.drawLine(baseX + 17, rowY, baseX + 94, rowY);
                rowY += 2;
                // petIns is sliced into two three-character labels: 0-3 labels the satiety gauge
                // here and 3-6 heads the pet list.
                MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.petIns").substring(0, 3), 3, 0, baseX + 18, rowY, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 0);
                rowY += 12;
                MainCanvas.drawGauge(g, baseX + 18, rowY, 76, BattleState.maxSatiety, BattleState.satiety, 1925159, 4325212, false, 0);
                rowY += 3;
                g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
                g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
                g.drawLine(baseX + 17, rowY, baseX + 94, rowY);
                rowY += 2;
                // playerTxt_3 holds two-character stat labels, sliced in pairs in the same order
                // as the five pet base stats.
                MainCanvas.drawLabeledNumber(g, MainCanvas.textTable.getText("statusRes.playerTxt_3").substring(0, 2), BattleState.baseAttack, baseX + 18, rowY, 76, 16777215, 0, 0);
                rowY += 12;
                MainCanvas.drawLabeledNumber(g, MainCanvas.textTable.getText("statusRes.playerTxt_3").substring(2, 4), BattleState.baseSpeed, baseX + 18, rowY, 76, 16777215, 0, 0);
                rowY += 12;
                MainCanvas.drawLabeledNumber(g, MainCanvas.textTable.getText("statusRes.playerTxt_3").substring(4, 6), BattleState.baseEndurance, baseX + 18, rowY, 76, 16777215, 0, 0);
                rowY += 12;
                MainCanvas.drawLabeledNumber(g, MainCanvas.textTable.getText("statusRes.playerTxt_3").substring(6, 8), BattleState.baseIntellect, baseX + 18, rowY, 76, 16777215, 0, 0);
                rowY += 12;
                MainCanvas.drawLabeledNumber(g, MainCanvas.textTable.getText("statusRes.playerTxt_3").substring(8, 10), BattleState.baseWisdom, baseX + 18, rowY, 76, 16777215, 0, 0);
                int h = 40;
                // Right-hand list of five capture slots at x + 118, with rows 14 px apart to match
                // petListOffset.
                MainCanvas.drawWindow(g, baseX + panelX + 21, baseY + h + 48, 42, 96, true);
                g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
                g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
                g.drawLine(baseX + panelX + 1, baseY + h + 14, baseX + panelX + 40, baseY + h + 14);
                g.drawLine(baseX + panelX + 1, baseY + h + 87, baseX + panelX + 40, baseY + h + 87);
                MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.petIns").substring(3, 6), 3, 0, baseX + panelX + 3, baseY + h + 1, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, MainCanvas.colorPalette[MainCanvas.colorScheme][1], false, 0);
                MainCanvas.drawBox(g, baseX + panelX + 1, baseY + h + 16 + petListOffset, 40, 14);
                int i = 0;
                while (i < 5)
                {
                    // Entry 0 of a slot holds a unit number plus one, with 0 meaning empty, so it
                    // is reduced by one to index UNIT_NAMES.
                    if (BattleState.capturedPets[i][0] > 0) MainCanvas.drawBitmapText(g, MainCanvas.textTableC.getText(BattleUnit.UNIT_NAMES[BattleState.capturedPets[i][0] - 1] + ".name"), 3, 17, baseX + panelX + 21, baseY + h + 17 + i * 14, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 0);
                    ++i;
                }
            }
            // Popups are drawn at screen centre outside the on-screen test, so they show wherever
            // the slide stands.
            if (petPanelMode == 1) paintPetActions(g, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2);
            if (petPanelMode == 2) paintPetFullPrompt(g, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2);
        }
        else
        {
            int posX = slideOffset + ScreenMetrics.screenWidth * 4;
            if (posX > -ScreenMetrics.screenWidth / 2 && posX < ScreenMetrics.screenWidth / 2) MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.noPet"), 99, 17, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, 0, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 0);
        }
    }

    /**
     * Details and options for capturedPets[petCursor]: its name, the stat changes entries 1-5
     * would apply, the satiety amount in entry 6, then three options whose highlight follows
     * petActionChoice.
     */
    private static void paintPetActions(Graphics g, int centerX, int centerY)
    {
        if (MainCanvas.saveFlag >= 6)
        {
            MainCanvas.drawWindow(g, centerX, centerY, ScreenMetrics.cachedCharWidth * 5 + 8, ScreenMetrics.cachedFontHeight * 7 + 4, true);
            int textX = centerX - (ScreenMetrics.cachedCharWidth * 5 + 2) / 2;
            int textY = centerY - ScreenMetrics.cachedFontHeight * 7 / 2;
            g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
            g.drawLine(textX + 1, textY + ScreenMetrics.cachedFontHeight, textX + ScreenMetrics.cachedCharWidth * 5, textY + ScreenMetrics.cachedFontHeight);
            g.drawLine(textX + 1, textY + ScreenMetrics.cachedFontHeight * 4 + 2, textX + ScreenMetrics.cachedCharWidth * 5, textY + ScreenMetrics.cachedFontHeight * 4 + 2);
            MainCanvas.drawBitmapText(g, MainCanvas.textTableC.getText(BattleUnit.UNIT_NAMES[BattleState.capturedPets[petCursor][0] - 1] + ".name"), 3, 17, centerX, textY, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 0);
            int i = 0;
            while (i < 5)
            {
                // Positive and negative stat changes use different format arguments and rows; zero
                // changes are not drawn.
                if (BattleState.capturedPets[petCursor][i + 1] > 0)
                {
                    MainCanvas.drawLabeledNumber(g, MainCanvas.textTable.getText("statusRes.playerTxt_3").substring(i * 2, i * 2 + 2), BattleState.capturedPets[petCursor][i + 1], textX + 2, textY + 2 + ScreenMetrics.cachedFontHeight, ScreenMetrics.cachedCharWidth * 5, 16777215, 2, 1);
                }
                else if (BattleState.capturedPets[petCursor][i + 1] < 0) MainCanvas.drawLabeledNumber(g, MainCanvas.textTable.getText("statusRes.playerTxt_3").substring(i * 2, i * 2 + 2), BattleState.capturedPets[petCursor][i + 1], textX + 2, textY + 2 + ScreenMetrics.cachedFontHeight * 2, ScreenMetrics.cachedCharWidth * 5, 16777215, 2, 2);
                ++i;
            }
            MainCanvas.drawLabeledNumber(g, MainCanvas.textTable.getText("statusRes.petIns").substring(0, 3), BattleState.capturedPets[petCursor][6], textX + 2, textY + ScreenMetrics.cachedFontHeight * 3, ScreenMetrics.cachedCharWidth * 5, 16777215, 2, 2);
            // The highlight for the three options eases from petActionChoice in font-line steps.
            MainCanvas.drawBox(g, textX + 1, textY + ScreenMetrics.cachedFontHeight * 4 + 4 + petActionOffset, ScreenMetrics.cachedCharWidth * 5, ScreenMetrics.cachedFontHeight);
            MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.feed"), 3, 17, centerX, textY + 4 + ScreenMetrics.cachedFontHeight * 4, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 0);
            MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.live"), 3, 17, centerX, textY + 4 + ScreenMetrics.cachedFontHeight * 5, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 0);
            MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.item_Back"), 3, 17, centerX, textY + 4 + ScreenMetrics.cachedFontHeight * 6, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 0);
        }
    }

    /**
     * Message for petPanelMode 2, shown when feeding would push satiety over maxSatiety.
     */
    private static void paintPetFullPrompt(Graphics g, int panelX, int panelY)
    {
        if (MainCanvas.saveFlag >= 6)
        {
            MainCanvas.drawWindow(g, panelX, panelY, ScreenMetrics.cachedCharWidth * 5 + 2, ScreenMetrics.cachedFontHeight, true);
            MainCanvas.drawBitmapText(g, MainCanvas.textTable.getText("statusRes.full"), 10, 17, panelX, panelY - ScreenMetrics.cachedFontHeight / 2, 1, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, 0);
        }
    }

    /**
     * The system page uses base y 72, 16 px lower than the other pages. Its rows are the sound
     * state, the theme title with a sample of the current theme, then two text rows, with the
     * highlight taken from systemBarOffset and systemBarHeight in updateOffsets.
     */
    private static void paintSystem(Graphics g)
    {
        int baseX = slideOffset + ScreenMetrics.screenWidth * 5;
        int baseY = 72;
        baseX += 32;
        baseY += 24;
        if (baseX <= -ScreenMetrics.screenWidth || baseX >= ScreenMetrics.screenWidth) return;
        int panelX = baseX + 32;
        int panelY = baseY;
        int panelWidth = 112;
        int panelHeight = 82;
        MainCanvas.drawWindow(g, panelX + panelWidth / 2, panelY + panelHeight / 2, panelWidth, panelHeight, true);
        int rowY = panelY;
        MainCanvas.drawBox(g, panelX, panelY + systemBarOffset, panelWidth, systemBarHeight);
        String soundState;
        // The label follows the soundEnabled flag directly, so toggling it changes the text on the
        // next paint.
        if (MainCanvas.soundEnabled) soundState = MainCanvas.textTable.getText("menuRes.sound_On"); else soundState = MainCanvas.textTable.getText("menuRes.sound_Off");
        MainCanvas.drawTextBlock(g, soundState, soundState.length(), 17, panelX + panelWidth / 2, rowY, 1, 16777215, false, 0);
        rowY += 12;
        MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("statusRes.sys_Title"), 2, 0, panelX, rowY, 1, 16777215, false, 0);
        MainCanvas.drawWindow(g, panelX + 40 + 28, rowY + 16, 56, 16, true);
        rowY += 33;
        MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("menuRes.menu_Txt_3"), 4, 17, panelX + panelWidth / 2, rowY, 0, 16777215, false, 0);
        rowY += 12;
        MainCanvas.drawTextBlock(g, MainCanvas.textTable.getText("statusRes.sys_Txt"), 4, 17, panelX + panelWidth / 2, rowY, 0, 16777215, false, 0);
        switch (systemMode)
        {
            case 1:
                MainCanvas.drawWindow(g, baseX + 48 + 44, baseY - 16 + 68, 88, 136, true);
                // The picker highlight moves 34 px per row, matching the sample spacing fontKind *
                // 34.
                MainCanvas.drawBox(g, baseX + 49, baseY - 15 + colorPickOffset, 86, 34);
                // The four samples are drawn by switching colorScheme for each call and restoring
                // it afterwards; without the restore, the rest of this paint and later ones would
                // use theme 3.
                int savedScheme = MainCanvas.colorScheme;
                int fontKind = 0;
                while (fontKind < 4)
                {
                    MainCanvas.colorScheme = fontKind;
                    MainCanvas.drawWindow(g, baseX + 64 + 28, baseY - 6 + 8 + fontKind * 34, 56, 16, true);
                    ++fontKind;
                }
                MainCanvas.colorScheme = savedScheme;
            break;

            case 2:
                // Help pages come from MainMenu, whose paging state updateSystemPage sets before
                // switching to mode 2.
                MainMenu.paintHelp(g);
            break;
        }
    }

    /**
     * Draws the 116 px tab strip centred horizontally at y 24, a filled highlight at
     * tabScrollOffset, and six 16 by 11 icons cut from statusIconImage.
     */
    private static void paintTabBar(Graphics g)
    {
        int barWidth = 116;
        int barHeight = 16;
        int posX = ScreenMetrics.screenWidth / 2 - barWidth / 2;
        int posY = 24;
        MainCanvas.drawWindow(g, posX + barWidth / 2, posY + barHeight / 2, barWidth, barHeight, true);
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][0]);
        g.fillRect(posX + 4 + tabScrollOffset, posY + 1, 18, 14);
        g.setColor(MainCanvas.colorPalette[MainCanvas.colorScheme][1]);
        g.drawRect(posX + 4 + tabScrollOffset, posY + 1, 17, 13);
        int i = 0;
        while (i < 6)
        {
            g.setClip(posX + 4 + 1 + i * 18, posY + 2, 16, 11);
            // The clip shows one 16 px frame. The image is shifted left by i * 16 while slots
            // advance by 18, so slot i shows frame i; e.g. slot 2 clips at x + 41 and draws the
            // image at x + 9.
            g.drawImage(statusIconImage, posX + 4 + 1 + i * 18 - i * 16, posY + 2, 0);
            ++i;
        }
    }

    /**
     * Animation step: eases every offset, and on the item page also scrolls the list and notebook.
     * Keys are not read here; updatePage handles them.
     */
    public static void updateStatus()
    {
        updateOffsets();
        switch (currentPage)
        {
            case 2: scrollItemList();
        }
    }

    private static void scrollItemList()
    {
        // Keeps the cursor row within y 110..158 by moving the target 12 px per call. With target
        // 110 and cursor 5 the row would sit at 170, so the target drops to 98 and the row lands
        // at 158.
        if (itemListTarget + itemCursor * 12 < 110) itemListTarget += 12;
        if (itemListTarget + itemCursor * 12 > 158) itemListTarget -= 12;
        if (itemPopupMode == 2)
        {
            if (notebookPageDown)
            {
                // Scrolls down only while the last painted line lies below screenHeight - 24,
                // using the notebookBottom left by the previous paint.
                if (notebookBottom > ScreenMetrics.screenHeight - 24)
                {
                    notebookScroll -= 8;
                    ++arrowDownAnim;
                    if (arrowDownAnim >= 3) arrowDownAnim = 0;
                }
            }
            else if (notebookPageUp && notebookScroll < 24)
            {
                // Scrolling up stops at 24, the resting top; since scroll steps are 8 from 24, it
                // lands on 24 exactly.
                notebookScroll += 8;
                ++arrowUpAnim;
                if (arrowUpAnim >= 3) arrowUpAnim = 0;
            }
        }
    }

    /**
     * Routes the last key to the current page's handler, then retargets the slide. A tab change
     * made by the handler shows in tabTargetOffset in the same call; moving to page 2 with width
     * 176, for example, targets -352.
     */
    public static void updatePage()
    {
        switch (currentPage)
        {
            case 0: updateStatsPage(); break;
            case 1: updateEquipPage(); break;
            case 2: updateItemPage(); break;
            case 3: updateSkillPage(); break;
            case 4: updatePetPage(); break;
            case 5: updateSystemPage();
        }
        tabTargetOffset = -currentPage * ScreenMetrics.screenWidth;
    }

    // left/right switches between the six status tabs, wrapping around
    private static void handleTabSwitch()
    {
        switch (MainCanvas.lastGameAction)
        {
            case Canvas.LEFT:
                --currentPage;
                if (currentPage < 0) currentPage = 5;
            break;

            case Canvas.RIGHT:
                ++currentPage;
                if (currentPage > 5) currentPage = 0;
            break;
        }
    }

    /**
     * Up and down move statCursor over the five allocatable stats with wrapping. FIRE spends one
     * stat point on the selected base value and has BattleScene recompute derived stats; with
     * statPoints at 0, FIRE does nothing.
     */
    private static void updateStatsPage()
    {
        handleTabSwitch();
        handleBackKey();
        switch (MainCanvas.lastGameAction)
        {
            case Canvas.UP:
                --statCursor;
                if (statCursor < 0) statCursor = 4;
            break;

            case Canvas.DOWN:
                ++statCursor;
                if (statCursor > 4) statCursor = 0;
            break;

            case Canvas.FIRE:
                if (BattleScene.statPoints > 0)
                {
                    switch (statCursor)
                    {
                        case 0: ++BattleScene.pAtkBase; break;
                        case 1: ++BattleScene.speedBase; break;
                        case 2: ++BattleScene.enduranceBase; break;
                        case 3: ++BattleScene.mAtkBase; break;
                        case 4: ++BattleScene.magicBase;
                    }
                    --BattleScene.statPoints;
                    BattleScene.recalcBaseStats();
                }
        }
    }

    /**
     * Key code -7 leaves through transition 7 to the scene and map stored by enterScreen; no save
     * happens on this path.
     */
    private static void handleBackKey()
    {
        switch (MainCanvas.lastKeyCode)
        {
            case -7: SceneTransition.startTransition(7, 0, returnSceneId, returnMapId);
        }
    }

    /**
     * In menu mode, up and down walk five entries with wrapping and FIRE acts on the selected one.
     * The picker and help modes ignore tab keys and use -7 only to return to the menu.
     */
    private static void updateSystemPage()
    {
        switch (systemMode)
        {
            case 0:
                handleTabSwitch();
                handleBackKey();
                switch (MainCanvas.lastGameAction)
                {
                    case Canvas.UP:
                        --systemCursor;
                        if (systemCursor < 0) systemCursor = 4;
                    break;

                    case Canvas.DOWN:
                        ++systemCursor;
                        if (systemCursor > 4) systemCursor = 0;
                    break;

                    case Canvas.FIRE:
                        switch (systemCursor)
                        {
                            case 0:
                                // Turning sound off stops and discards whichever background music
                                // player is running; turning it on starts nothing here. The
                                // setting is saved either way.
                                MainCanvas.soundEnabled = !MainCanvas.soundEnabled;
                                if (!MainCanvas.soundEnabled)
                                {
                                    if (StrategyScene.bgm != null && StrategyScene.bgm.playing)
                                    {
                                        StrategyScene.bgm.stop();
                                        StrategyScene.bgm = null;
                                    }
                                    if (PlayScene.bgmPlayer != null && PlayScene.bgmPlayer.playing)
                                    {
                                        PlayScene.bgmPlayer.stop();
                                        PlayScene.bgmPlayer = null;
                                    }
                                }
                                MainCanvas.saveSystemData();
                            break;

                            case 1: systemMode = 1; break;
                            case 2:
                                systemMode = 2;
                                // Resets MainMenu's help paging before entering help mode, with
                                // the page count read from the help.sum entry.
                                MainMenu.scrollTarget = MainMenu.scrollBase;
                                MainMenu.helpPage = 0;
                                MainMenu.helpPageCount = MainCanvas.textTable.getInt("help.sum");
                            break;
                            // Entry 3 leaves the same way as the back key, without saving.
                            case 3: SceneTransition.startTransition(7, 0, returnSceneId, returnMapId); break;
                            case 4: closeScreen();
                        }
                }
            break;

            case 1:
                switch (MainCanvas.lastGameAction)
                {
                    case Canvas.UP:
                        --colorThemeCursor;
                        if (colorThemeCursor < 0) colorThemeCursor = 3;
                    break;

                    case Canvas.DOWN:
                        ++colorThemeCursor;
                        if (colorThemeCursor > 3) colorThemeCursor = 0;
                    break;

                    case Canvas.FIRE:
                        // FIRE applies the highlighted theme and returns to the menu; -7 returns
                        // without changing the theme.
                        MainCanvas.colorScheme = colorThemeCursor;
                        systemMode = 0;
                }
                switch (MainCanvas.lastKeyCode)
                {
                    case -7: systemMode = 0;
                }
            break;

            case 2:
                MainMenu.updateHelp();
                switch (MainCanvas.lastKeyCode)
                {
                    case -7: systemMode = 0;
                }
        }
    }

    /**
     * Saves to the current slot, stops background music when sound is on, then transitions to
     * scene 2, map 0, not to the stored return scene.
     */
    public static void closeScreen()
    {
        MainCanvas.saveGameData(MainCanvas.saveSlot);
        if (MainCanvas.soundEnabled)
        {
            if (PlayScene.bgmPlayer != null) PlayScene.bgmPlayer.stop();
            if (StrategyScene.bgm != null) StrategyScene.bgm.stop();
        }
        SceneTransition.startTransition(7, 0, 2, 0);
    }

    /**
     * Tab and back keys work only with no pet popup open. Pet input also needs saveFlag 6 or more,
     * the same gate paintPets uses.
     */
    private static void updatePetPage()
    {
        if (petPanelMode == 0)
        {
            handleTabSwitch();
            handleBackKey();
        }
        if (MainCanvas.saveFlag >= 6)
        {
            switch (petPanelMode)
            {
                case 0: updatePetSelect(); break;
                case 1: updatePetAction(); break;
                case 2: updateFullPetPopup();
            }
        }
    }

    /**
     * FIRE or -7 dismisses the full message and returns to the pet list.
     */
    private static void updateFullPetPopup()
    {
        switch (MainCanvas.lastGameAction)
        {
            case Canvas.FIRE: petPanelMode = 0;
        }
        switch (MainCanvas.lastKeyCode)
        {
            case -7: petPanelMode = 0;
        }
    }

    /**
     * The cursor wraps over the five capture slots; FIRE opens the popup only for a slot whose
     * entry 0 is above 0.
     */
    private static void updatePetSelect()
    {
        switch (MainCanvas.lastGameAction)
        {
            case Canvas.UP:
                --petCursor;
                if (petCursor < 0) petCursor = 4;
            break;

            case Canvas.DOWN:
                ++petCursor;
                if (petCursor > 4) petCursor = 0;
            break;

            case Canvas.FIRE:
                if (BattleState.capturedPets[petCursor][0] > 0) petPanelMode = 1;
        }
    }

    /**
     * Choice 0 feeds: the pet's five base stats gain entries 1-5 of the slot, satiety gains entry
     * 6, and the slot is emptied. If satiety would go above maxSatiety, the slot is kept and the
     * full message shows instead. With satiety 80 and max 100, a slot worth 30 is refused, while
     * one worth 20 brings it to exactly 100.
     */
    private static void updatePetAction()
    {
        switch (MainCanvas.lastGameAction)
        {
            case Canvas.UP:
                --petActionChoice;
                if (petActionChoice < 0) petActionChoice = 2;
            break;

            case Canvas.DOWN:
                ++petActionChoice;
                if (petActionChoice > 2) petActionChoice = 0;
            break;

            case Canvas.FIRE:
                switch (petActionChoice)
                {
                    case 0:
                        if (BattleState.satiety + BattleState.capturedPets[petCursor][6] > BattleState.maxSatiety)
                        {
                            petPanelMode = 2; //limit reached, cannot feed more
                        }
                        else
                        {
                            int l;
                            // Prints each base stat before and after its change to standard
                            // output.
                            System.out.println("petSprite.strength = " + BattleState.baseAttack);
                            BattleState.baseAttack += BattleState.capturedPets[petCursor][1];
                            System.out.println("strength_Added = " + BattleState.capturedPets[petCursor][1]);
                            System.out.println("petSprite.strength = " + BattleState.baseAttack + "\n");
                            System.out.println("petSprite.agility = " + BattleState.baseSpeed);
                            BattleState.baseSpeed += BattleState.capturedPets[petCursor][2];
                            System.out.println("agility_Added = " + BattleState.capturedPets[petCursor][2]);
                            System.out.println("petSprite.agility = " + BattleState.baseSpeed + "\n");
                            System.out.println("petSprite.stamina = " + BattleState.baseEndurance);
                            BattleState.baseEndurance += BattleState.capturedPets[petCursor][3];
                            System.out.println("stamina_Added = " + BattleState.capturedPets[petCursor][3]);
                            System.out.println("petSprite.stamina = " + BattleState.baseEndurance + "\n");
                            System.out.println("petSprite.intellect = " + BattleState.baseIntellect);
                            BattleState.baseIntellect += BattleState.capturedPets[petCursor][4];
                            System.out.println("intellect_Added = " + BattleState.capturedPets[petCursor][4]);
                            System.out.println("petSprite.intellect = " + BattleState.baseIntellect + "\n");
                            System.out.println("petSprite.spirit = " + BattleState.baseWisdom);
                            BattleState.baseWisdom += BattleState.capturedPets[petCursor][5];
                            System.out.println("spirit_Added = " + BattleState.capturedPets[petCursor][5]);
                            System.out.println("petSprite.spirit = " + BattleState.baseWisdom + "\n");
                            // Negative entries can lower a stat; these checks raise any base stat
                            // below 1 back to 1.
                            if (BattleState.baseAttack < 1) BattleState.baseAttack = 1;
                            if (BattleState.baseSpeed < 1) BattleState.baseSpeed = 1;
                            if (BattleState.baseEndurance < 1) BattleState.baseEndurance = 1;
                            if (BattleState.baseIntellect < 1) BattleState.baseIntellect = 1;
                            if (BattleState.baseWisdom < 1) BattleState.baseWisdom = 1;
                            BattleState.satiety += BattleState.capturedPets[petCursor][6];
                            // Zeroing the whole row, entry 0 included, marks the slot empty for
                            // the list and for updatePetSelect.
                            for (l = 0; l < BattleState.capturedPets[petCursor].length; l = l + 1) BattleState.capturedPets[petCursor][l] = 0;
                            // recalcStats runs after the base stats change so the pet's derived
                            // values follow.
                            BattleState.recalcStats();
                            petPanelMode = 0;
                        }
                    break;

                    case 1:
                        // Choice 1 zeroes entries 0-5, which also empties the slot because entry 0
                        // becomes 0.
                        for (int i = 0; i < 6; i = i + 1) BattleState.capturedPets[petCursor][i] = 0;
                        petPanelMode = 0;
                    break;

                    case 2: petPanelMode = 0;
                }
        }
        // -7 closes the popup in every case, after any FIRE handling above.
        switch (MainCanvas.lastKeyCode)
        {
            case -7: petPanelMode = 0;
        }
    }

    private static void updateSkillPage()
    {
        switch (skillPopupMode)
        {
            case 0: updateSkillList(); break;
            case 1: updateSkillUse(); break;
            case 2: updateSkillTarget(); break;
            case 3: updateSkillClose();
        }
    }

    /**
     * Choice 0 heals the player by (magicAttack + magicBonus) * power / 10, and choice 1 heals the
     * pet by magicAttack * power / 10. Both are capped to missing HP, and MP is paid first. With
     * magic 20, bonus 4 and power 15 the heal is 36, but at 90 of 100 HP only 10 is restored and
     * reported. Choice 2 returns to the use popup.
     */
    private static void updateSkillTarget()
    {
        switch (MainCanvas.lastGameAction)
        {
            case Canvas.UP:
                --skillTargetChoice;
                if (skillTargetChoice < 0) skillTargetChoice = 2;
                System.out.println(skillTargetChoice);
            break;

            case Canvas.DOWN:
                ++skillTargetChoice;
                if (skillTargetChoice > 2) skillTargetChoice = 0;
            break;

            case Canvas.FIRE:
                switch (skillTargetChoice)
                {
                    case 0:
                        BattleScene.mp -= BattleScene.skills[skillCursor].mpCost;
                        skillHeal = (BattleScene.magicAttack + BattleScene.magicBonus) * BattleScene.skills[skillCursor].power / 10;
                        if (BattleScene.hp + skillHeal > BattleScene.maxHp + BattleScene.hpBonus) skillHeal = BattleScene.maxHp + BattleScene.hpBonus - BattleScene.hp;
                        BattleScene.hp += skillHeal;
                        skillPopupMode = 3;
                    break;

                    case 1:
                        BattleScene.mp -= BattleScene.skills[skillCursor].mpCost;
                        skillHeal = BattleScene.magicAttack * BattleScene.skills[skillCursor].power / 10;
                        if (BattleState.hp + skillHeal > BattleState.maxHp) skillHeal = BattleState.maxHp - BattleState.hp;
                        BattleState.hp += skillHeal;
                        skillPopupMode = 3;
                    break;

                    case 2: skillPopupMode = 1;
                }
        }
    }

    /**
     * FIRE on the heal report returns to the skill list.
     */
    private static void updateSkillClose()
    {
        switch (MainCanvas.lastGameAction)
        {
            case Canvas.FIRE: skillPopupMode = 0;
        }
    }

    /**
     * Down is limited by (level - 3) / 2 + 1 and by 4. With Java's truncating division, level 5
     * allows cursor 2, level 2 allows 1 and level 1 allows 0. FIRE still checks for a null skill
     * before opening the popup.
     */
    private static void updateSkillList()
    {
        handleTabSwitch();
        handleBackKey();
        switch (MainCanvas.lastGameAction)
        {
            case Canvas.UP: if (skillCursor > 0) --skillCursor; break;
            case Canvas.DOWN: if (skillCursor < (BattleScene.level - 3) / 2 + 1) if (skillCursor < 4) ++skillCursor; break;
            case Canvas.FIRE: if (BattleScene.skills[skillCursor] != null) skillPopupMode = 1;
        }
    }

    /**
     * Use proceeds to target selection only for skill id 0 with enough MP; other FIRE presses on
     * Use do nothing, and back returns to the list.
     */
    private static void updateSkillUse()
    {
        switch (MainCanvas.lastGameAction)
        {
            case Canvas.UP:
                --skillUseChoice;
                if (skillUseChoice < 0) skillUseChoice = 1;
            break;

            case Canvas.DOWN:
                ++skillUseChoice;
                if (skillUseChoice > 1) skillUseChoice = 0;
            break;

            case Canvas.FIRE:
                switch (skillUseChoice)
                {
                    case 0:
                        if (BattleScene.skills[skillCursor].skillId == 0)
                        {
                            if (BattleScene.mp >= BattleScene.skills[skillCursor].mpCost) skillPopupMode = 2;
                        }
                    break;

                    case 1: skillPopupMode = 0;
                }
        }
    }

    /**
     * Back and tab keys work only in slot selection, not while a prompt is open.
     */
    private static void updateEquipPage()
    {
        switch (equipPopupMode)
        {
            case 0:
                handleBackKey();
                handleTabSwitch();
                updateEquipSlot();
            break;

            case 1: updateEquipPopup(); break;
            case 2: updateEquipFullPrompt();
        }
    }

    /**
     * FIRE dismisses the bag-full message and closes the remove prompt beneath it as well.
     */
    private static void updateEquipFullPrompt()
    {
        switch (MainCanvas.lastGameAction)
        {
            case Canvas.FIRE: equipPopupMode = 0;
        }
    }

    /**
     * Remove, choice 0, moves the slot's item into the first type 0 bag slot among indices 0-31,
     * puts a new Equipment in the equipment slot and recomputes bonuses. If no free slot is found,
     * mode 2 shows the full message. Back, choice 1, closes the prompt.
     */
    private static void updateEquipPopup()
    {
        switch (MainCanvas.lastGameAction)
        {
            case Canvas.UP:
                --swapChoice;
                if (swapChoice < 0) swapChoice = 1;
            break;

            case Canvas.DOWN:
                ++swapChoice;
                if (swapChoice > 1) swapChoice = 0;
            break;

            case Canvas.FIRE:
                switch (swapChoice)
                {
                    case 0:
                        // Stays true unless a free slot is found, and so decides between closing
                        // and the full message.
                        boolean makeSpace = true;
                        int index = 0;
                        for (;;)
                        {
                            if (index >= 32) break;
                            if (BattleScene.bagItems[index].type != 0)
                            {
                                ++index;
                                continue;
                            }
                            BattleScene.bagItems[index] = BattleScene.equipped[equipSlotCursor];
                            BattleScene.equipped[equipSlotCursor] = new Equipment();
                            BattleScene.recalcBonuses();
                            makeSpace = false;
                            break;
                        }
                        if (makeSpace) equipPopupMode = 2;
                        else equipPopupMode = 0;
                    break;

                    case 1:
                        equipPopupMode = 0;
                }
        }
    }

    /**
     * The cursor wraps over equipped.length slots; FIRE opens the remove prompt for any slot,
     * empty ones included.
     */
    private static void updateEquipSlot()
    {
        switch (MainCanvas.lastGameAction)
        {
            case Canvas.UP:
                --equipSlotCursor;
                if (equipSlotCursor < 0) equipSlotCursor = BattleScene.equipped.length - 1;
            break;

            case Canvas.DOWN:
                ++equipSlotCursor;
                if (equipSlotCursor > BattleScene.equipped.length - 1) equipSlotCursor = 0;
            break;

            case Canvas.FIRE: equipPopupMode = 1;
        }
    }

    /**
     * Back and tab keys work only in list mode.
     */
    private static void updateItemPage()
    {
        switch (itemPopupMode)
        {
            case 0:
                handleBackKey();
                handleTabSwitch();
                updateItemCursor();
            break;

            case 1: updateItemAction(); break;
            case 2: updateNotebook();
        }
    }

    /**
     * Up or down sets a scroll flag instead of scrolling; scrollItemList does the movement on each
     * update while the flag stays set. -7 closes the reader and leaves the flags as they are.
     */
    private static void updateNotebook()
    {
        switch (MainCanvas.lastGameAction)
        {
            case Canvas.UP: notebookPageUp = true; break;
            case Canvas.DOWN: notebookPageDown = true;
        }
        switch (MainCanvas.lastKeyCode)
        {
            case -7: itemPopupMode = 0;
        }
    }

    /**
     * Option 0 equips types 1-7 or opens the notebook for type 17. Option 1 drops anything except
     * type 17 by replacing it with a new Equipment. Option 2 and -7 close the popup.
     */
    private static void updateItemAction()
    {
        switch (MainCanvas.lastGameAction)
        {
            case Canvas.UP:
                --itemActionCursor;
                if (itemActionCursor < 0) itemActionCursor = 2;
            break;

            case Canvas.DOWN:
                ++itemActionCursor;
                if (itemActionCursor > 2) itemActionCursor = 0;
            break;

            case Canvas.FIRE:
                switch (itemActionCursor)
                {
                    case 0: //equip / notebook
                        if (BattleScene.bagItems[itemCursor].type > 0 && BattleScene.bagItems[itemCursor].type <= 7)
                        {
                            Equipment previous = null;
                            // Types map to slots: 1-3 to slot 0, 4-5 to slot 1, 6-7 to slot 2. The
                            // item previously worn takes the bag position the new one leaves, so
                            // the swap needs no free bag slot.
                            switch (BattleScene.bagItems[itemCursor].type)
                            {
                                case 1: //fall through to case 2
                                case 2: //fall through to case 3
                                case 3:
                                    previous = BattleScene.equipped[0];
                                    BattleScene.equipped[0] = BattleScene.bagItems[itemCursor];
                                break;

                                case 4: //fall through to case 5
                                case 5:
                                    previous = BattleScene.equipped[1];
                                    BattleScene.equipped[1] = BattleScene.bagItems[itemCursor];
                                break;

                                case 6: //fall through to case 7
                                case 7:
                                    previous = BattleScene.equipped[2];
                                    BattleScene.equipped[2] = BattleScene.bagItems[itemCursor];
                            }
                            BattleScene.bagItems[itemCursor] = previous;
                            // Bonuses are recomputed after the swap so the stats page includes the
                            // newly worn item.
                            BattleScene.recalcBonuses();
                            itemPopupMode = 0;
                        }
                        else if (BattleScene.bagItems[itemCursor].type == 17) itemPopupMode = 2;
                    break;

                    case 1: //drop
                        if (BattleScene.bagItems[itemCursor].type != 17)
                        {
                            BattleScene.bagItems[itemCursor] = new Equipment();
                            itemPopupMode = 0;
                        }
                    break;

                    case 2:
                        itemPopupMode = 0;
                }
        }
        switch (MainCanvas.lastKeyCode)
        {
            case -7: itemPopupMode = 0;
        }
    }

    /**
     * The cursor wraps over the whole bag. FIRE opens the action popup only on a non-empty slot,
     * and resets the choice and its highlight to the first option so the popup does not open on an
     * earlier selection.
     */
    private static void updateItemCursor()
    {
        switch (MainCanvas.lastGameAction)
        {
            case Canvas.UP:
                --itemCursor;
                if (itemCursor < 0) itemCursor = BattleScene.bagItems.length - 1;
            break;

            case Canvas.DOWN:
                ++itemCursor;
                if (itemCursor > BattleScene.bagItems.length - 1) itemCursor = 0;
            break;

            case Canvas.FIRE:
                if (BattleScene.bagItems[itemCursor].type != 0)
                {
                    itemPopupMode = 1;
                    itemActionCursor = 0;
                    itemActionOffset = 0;
                }
        }
    }

    /**
     * Public entry that clears the notebook scroll flags, but only while the item page has the
     * reader open; otherwise the flags keep their values.
     */
    public static void resetNotebookScroll()
    {
        switch (currentPage)
        {
            case 2:
                resetNotebookState();
        }
    }

    private static void resetNotebookState()
    {
        switch (itemPopupMode)
        {
            case 2:
                clearNotebookScrollFlags();
        }
    }

    private static void clearNotebookScrollFlags()
    {
        notebookPageDown = false;
        notebookPageUp = false;
    }

    /**
     * Moves offset toward target * scale by the remaining distance divided by speed, at least 1
     * pixel per call, and returns it. With offset 0, target 2, scale 12 and speed 2 the values run
     * 12, 18, 21, 22, 23, 24. A step never exceeds the gap, so offset stops exactly on the target
     * and the second branch cannot undo the first. speed must not be 0; every call here passes 2
     * or 3.
     */
    private static int approach(int value, int target, int scale, int offset, int speed)
    {
        if (offset < target * scale)
        {
            int step = (target * scale - offset) / speed;
            if (step < 1) step = 1;
            offset += step;
        }
        if (offset > target * scale)
        {
            int step = (offset - target * scale) / speed;
            if (step < 1) step = 1;
            offset -= step;
        }
        return offset;
    }

    /**
     * Eases each highlight and scroll position by one step. Cursors are multiplied by their row
     * heights, such as 12, 14, 18, 31, 34 or the font height, to give pixel targets.
     */
    private static void updateOffsets()
    {
        int initial = 0;
        tabScrollOffset = approach(initial, currentPage, 18, tabScrollOffset, 3);
        slideOffset = approach(initial, tabTargetOffset, 1, slideOffset, 2);
        statBarOffset = approach(initial, statCursor, 12, statBarOffset, 2);
        itemBarOffset = approach(initial, itemCursor, 12, itemBarOffset, 2);
        itemActionOffset = approach(initial, itemActionCursor, ScreenMetrics.cachedFontHeight, itemActionOffset, 2);
        itemListY = approach(initial, itemListTarget, 1, itemListY, 2);
        equipListOffset = approach(initial, equipSlotCursor, 31, equipListOffset, 2);
        swapChoiceOffset = approach(initial, swapChoice, 12, swapChoiceOffset, 2);
        skillListOffset = approach(initial, skillCursor, 14, skillListOffset, 2);
        skillPopupOffset = approach(initial, skillUseChoice, ScreenMetrics.cachedFontHeight, skillPopupOffset, 2);
        skillTargetOffset = approach(initial, skillTargetChoice, ScreenMetrics.cachedFontHeight, skillTargetOffset, 2);
        petListOffset = approach(initial, petCursor, 14, petListOffset, 2);
        petActionOffset = approach(initial, petActionChoice, ScreenMetrics.cachedFontHeight, petActionOffset, 2);
        // System rows are uneven, so the cursor indexes pixel tables instead. Offsets 0, 12, 45,
        // 57 and 69 follow the rowY steps in paintSystem, and entry 1 is 34 high so it covers the
        // theme sample window under its title.
        systemBarOffset = approach(initial, (new int[]{0, 12, 45, 57, 69})[systemCursor], 1, systemBarOffset, 2);
        systemBarHeight = approach(initial, (new int[]{13, 34, 13, 13, 13})[systemCursor], 1, systemBarHeight, 2);
        colorPickOffset = approach(initial, colorThemeCursor, 34, colorPickOffset, 2);
    }

    /**
     * Lays out notebook entries from notebookScroll downward and records in notebookBottom where
     * the text ends, then draws up and down arrows when more text lies above or below. Entry i + 1
     * shows once saveFlag reaches 2i + 1, so saveFlag 5 shows entries 1 to 3.
     */
    private static void paintNotebook(Graphics g)
    {
        MainCanvas.drawWindow(g, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, ScreenMetrics.screenWidth - 32, ScreenMetrics.screenHeight - 32, true);
        notebookBottom = notebookScroll;
        for (int i = 0; i < 10; ++i)
        {
            if (MainCanvas.saveFlag >= i * 2 + 1)
            {
                // Lines wrap at (screenWidth - 48) / cjkCharWidth - 1 characters. Each entry then
                // advances by its returned line count plus one line of fontHeight.
                int lineCount = MainCanvas.drawDelimitedLines(g, MainCanvas.textTableB.getText("notebook." + (i + 1)), (ScreenMetrics.screenWidth - 48) / ScreenMetrics.cjkCharWidth - 1, 0, 24, notebookBottom, 1, 24, 24, ScreenMetrics.screenWidth - 48, ScreenMetrics.screenHeight - 48, 16777215, false, 0);
                notebookBottom += ScreenMetrics.fontHeight * (1 + lineCount);
            }
        }
        if (notebookScroll < 24)
        {
            g.setClip(ScreenMetrics.screenWidth - 16 - 10, 19 + arrowUpAnim, 7, 7);
            // The up arrow image is drawn 7 px further left inside its 7 by 7 clip, so it shows a
            // different frame of selectTriImage than the down arrow.
            g.drawImage(MainCanvas.selectTriImage, ScreenMetrics.screenWidth - 16 - 10 - 7, 19 + arrowUpAnim, 0);
        }
        if (notebookBottom > ScreenMetrics.screenHeight - 24)
        {
            g.setClip(ScreenMetrics.screenWidth - 16 - 10, ScreenMetrics.screenHeight - 16 - 10 + arrowDownAnim, 7, 7);
            g.drawImage(MainCanvas.selectTriImage, ScreenMetrics.screenWidth - 16 - 10, ScreenMetrics.screenHeight - 16 - 10 + arrowDownAnim, 0);
        }
    }
}
