import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StatusScreen
{
    private static int returnStage;
    private static int currentPage;
    private static int systemMode;
    private static int petPopupMode;
    private static int equipPopupMode;
    private static int petPanelMode;
    private static int skillPopupMode;
    public static Image statusIconImage;
    private static int tabScrollOffset;
    public static Image petBattleImage;
    private static int tabTargetOffset;
    private static int slideOffset;
    private static int menuIndex;
    private static int menuBarOffset;
    private static int itemCursor;
    private static int itemBarOffset;
    private static int equipCursor;
    private static int equipPopupOffset;
    private static int petListOffset;
    private static int itemListY;
    private static int notebookScroll;
    private static int notebookBottom;
    private static boolean notebookPageDown;
    private static boolean notebookPageUp;
    private static int arrowUpAnim;
    private static int arrowDownAnim;
    private static int equipSlotCursor;
    private static int equipListOffset;
    private static int swapChoice;
    private static int swapChoiceOffset;
    private static int skillCursor;
    private static int skillListOffset;
    private static int skillLearnChoice;
    private static int skillPopupOffset;
    private static int skillTargetChoice;
    private static int skillTargetOffset;
    private static int skillDamage;
    private static int petCursor;
    private static int petSkillListOffset;
    private static int petStatChoice;
    private static int petChoiceOffset;
    private static int mainMenuCursor;
    private static int mainMenuBarOffset;
    private static int mainMenuBarHeight;
    private static int colorThemeCursor;
    private static int colorPickOffset;
    private static int returnSceneId;

    public static void enterScreen(int srcID, int stage)
    {
        returnSceneId = srcID;
        returnStage = stage;
        if (statusIconImage == null) statusIconImage = ImageLoader.loadImage("/status_Icon.png");
        SceneManager.advanceFade();
        if (petBattleImage == null) petBattleImage = ImageLoader.loadImage("/pet_Battle.png");
        SceneManager.advanceFade();
        if (GameCore.weaponIcon == null) GameCore.weaponIcon = ImageLoader.loadImage("/status_Weapon.png");
        SceneManager.advanceFade();
        if (GameCore.armorIcon == null) GameCore.armorIcon  = ImageLoader.loadImage("/status_Armor.png");
        SceneManager.advanceFade();
        if (GameCore.extraIcon == null) GameCore.extraIcon = ImageLoader.loadImage("/status_Extra.png");
        SceneManager.advanceFade();
        if (GameCore.bootIcon == null) GameCore.bootIcon = ImageLoader.loadImage("/status_Boot.png");
        if (GameCore.stoneImage == null) GameCore.stoneImage = ImageLoader.loadImage("/stone.png");
        if (GameCore.wordImage == null) GameCore.wordImage = ImageLoader.loadImage("/word.png");
        SceneManager.advanceFade();
        Player.enemies = new Skill[Player.enemyOffsets.length];
        for (int i = 0; i < Player.enemyOffsets.length; ++i)
        {
            if (GameCore.unlockLevel >= 10 && Player.level >= 1 + i * 2) Player.enemies[i] = new Skill(Player.enemyOffsets[i]);
        }
        SceneManager.advanceFade();
        petListOffset = itemListY = 110;
        SceneManager.advanceFade();
        notebookScroll = 24;
        tabTargetOffset = slideOffset = tabScrollOffset = currentPage = 0;
    }

    public static void releaseImages()
    {
        statusIconImage = petBattleImage = null;
        GameCore.weaponIcon = GameCore.armorIcon =  GameCore.extraIcon = GameCore.bootIcon = null;
        GameCore.stoneImage = null;
        GameCore.wordImage = null;
    }

    public static void paint(Graphics g)
    {
        g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        g.setColor(GameCore.colorPalette[GameCore.colorScheme][0]);
        g.fillRect(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        GameCore.drawBackground(g);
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
        int posX = slideOffset + ScreenInfo.screenWidth * 0;
        int posY = 56;
        posX += 32;
        posY += 24;
        if (posX <= -ScreenInfo.screenWidth || posX >= ScreenInfo.screenWidth) return;
        int panelWidth = 108;
        int panelHeight = 136;
        GameCore.drawPanel(g, posX + 12 + 40, posY + panelHeight / 2, 80, panelHeight, true);
        GameCore.drawPanel(g, posX + panelWidth + 20, posY + 28 + 40, 40, 80, true);
        g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        g.setColor(16510611);
        g.drawLine(posX + panelWidth + 1, posY + 92, posX + panelWidth + 38, posY + 92);
        GameCore.fillBox(g, posX + panelWidth + 1, posY + 31 + menuBarOffset, 38, 13);
        GameCore.drawText(g, GameCore.textTable.getText("statusRes.playerTxt_1"), 2, 0, posX + 14, posY + 1, 0, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, 16777215, false, 16777215);
        GameCore.drawText(g, GameCore.textTable.getText("statusRes.playerTxt_2"), 3, 0, posX + 14, posY + 110, 0, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, 16777215, false, 16777215);
        GameCore.drawText(g, GameCore.textTable.getText("statusRes.playerTxt_3"), 2, 0, posX + panelWidth + 1, posY + 31, 0, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, 16777215, false, 16777215);
        GameCore.drawText(g, GameCore.textTable.getText("statusRes.playerTxt_4"), 2, 0, posX + panelWidth + 1, posY + 94, 0, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, 16777215, false, 16777215);
        GameCore.drawNumber(g, posX + 76, posY + 4, Player.level, 0, 0);
        GameCore.drawNumber(g, posX + 55, posY + 16, Player.stepCount, 0, 0);
        g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        g.setColor(16777215);
        g.drawLine(posX + 70, posY + 20, posX + 74, posY + 16);
        GameCore.drawNumber(g, posX + 76, posY + 16, Player.level * Player.level * 2, 0, 0);
        GameCore.drawGauge(g, posX + 40, posY + 30, 50, Player.maxHp + Player.hpBonus, Player.hp, 8323072, 16711680, false, 0);
        GameCore.drawNumber(g, posX + 55, posY + 28, Player.hp, 0, 0);
        g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        g.setColor(16777215);
        g.drawLine(posX + 70, posY + 32, posX + 74, posY + 28);
        GameCore.drawNumber(g, posX + 76, posY + 28, Player.maxHp + Player.hpBonus, 0, 0);
        GameCore.drawGauge(g, posX + 40, posY + 42, 50, Player.maxMp + Player.mpBonus, Player.mp, 1776556, 5329407, false, 0);
        GameCore.drawNumber(g, posX + 55, posY + 40, Player.mp, 0, 0);
        g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        g.setColor(16777215);
        g.drawLine(posX + 70, posY + 44, posX + 74, posY + 40);
        GameCore.drawNumber(g, posX + 76, posY + 40, Player.maxMp + Player.mpBonus, 0, 0);
        GameCore.drawNumber(g, posX + 55, posY + 52, Player.attack, 0, 0);
        GameCore.drawNumber(g, posX + 76, posY + 52, Player.attackBonus, 2, 1);
        GameCore.drawNumber(g, posX + 55, posY + 64, Player.defense, 0, 0);
        GameCore.drawNumber(g, posX + 76, posY + 64, Player.defenseBonus, 2, 1);
        GameCore.drawNumber(g, posX + 55, posY + 76, Player.magicAttack, 0, 0);
        GameCore.drawNumber(g, posX + 76, posY + 76, Player.magicBonus, 2, 1);
        GameCore.drawNumber(g, posX + 55, posY + 88, Player.magicDefense, 0, 0);
        GameCore.drawNumber(g, posX + 76, posY + 88, Player.magicDefenseBonus, 2, 1);
        GameCore.drawNumber(g, posX + 55, posY + 100, Player.speed, 0, 0);
        GameCore.drawNumber(g, posX + 76, posY + 100, Player.speedBonus, 2, 1);
        GameCore.drawNumber(g, posX + 55, posY + 112, Player.hitRate, 0, 0);
        GameCore.drawNumber(g, posX + 76, posY + 112, Player.hitRateBonus, 2, 1);
        GameCore.drawNumber(g, posX + 55, posY + 124, Player.critical, 0, 0);
        GameCore.drawNumber(g, posX + 76, posY + 124, Player.criticalBonus, 2, 1);
        GameCore.drawNumber(g, posX + panelWidth + 24, posY + 35, Player.pAtkBase, 0, 0);
        GameCore.drawNumber(g, posX + panelWidth + 24, posY + 47, Player.speedBase, 0, 0);
        GameCore.drawNumber(g, posX + panelWidth + 24, posY + 59, Player.scaleBase, 0, 0);
        GameCore.drawNumber(g, posX + panelWidth + 24, posY + 71, Player.mAtkBase, 0, 0);
        GameCore.drawNumber(g, posX + panelWidth + 24, posY + 83, Player.magicBase, 0, 0);
        GameCore.drawNumber(g, posX + panelWidth + 24, posY + 98, Player.rank, 0, 0);
    }

    private static void paintEquip(Graphics g)
    {
        int posX = slideOffset + ScreenInfo.screenWidth * 1;
        int posY = 56;
        posX += 32;
        posY += 24;
        if (posX <= -ScreenInfo.screenWidth || posX >= ScreenInfo.screenWidth) return;
        int panelWidth = 86;
        int panelHeight = 0;
        GameCore.drawPanel(g, posX + 10 + 32, posY + 16 + 52, 64, 104, true);
        g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        g.setColor(GameCore.colorPalette[GameCore.colorScheme][1]);
        g.drawLine(posX + 11, posY + 29, posX + 72, posY + 29);
        GameCore.drawText(g, GameCore.textTable.getText("statusRes.equip_Title").substring(0, 2), 2, 0, posX + 30, posY + 16, 1, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, GameCore.colorPalette[GameCore.colorScheme][1], false, 0);
        GameCore.fillBox(g, posX + 11, posY + 44 + equipListOffset, 62, 13);
        GameCore.drawText(g, GameCore.textTable.getText("statusRes.equip_Title").substring(2, 8), 2, 0, posX + 11, posY + 30, 20, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, GameCore.colorPalette[GameCore.colorScheme][1], false, 0);
        int j = 0;
        while (j < Player.playerUnits.length)
        {
            int startX;
            if (Player.playerUnits[j].type != 0)
            {
                if (Player.playerUnits[j].extraSlot > 0)
                {
                    startX = posX + 36;
                    GameCore.drawText(g, Player.playerUnits[j].extraName, 2, 0, posX + 12, posY + 44 + j * 31, 1, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, 15888649, false, 0);
                }
                else
                {
                    startX = posX + 24;
                }
                
                GameCore.drawText(g, Player.playerUnits[j].name, 3, 0, startX, posY + 44 + j * 31, 1, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, 16777215, false, 0);
            }
            ++j;
        }
        GameCore.drawEquipIcon(g, Player.playerUnits[equipSlotCursor], posX + panelWidth, posY + panelHeight);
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

    private static void paintEquipFullPrompt(Graphics g, int namOffset)
    {
        GameCore.drawPanel(g, namOffset + ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 2, ScreenInfo.cachedCharWidth * 4 + 2, ScreenInfo.cachedFontHeight, true);
        GameCore.drawTextLine(g, GameCore.textTable.getText("statusRes.equip_Full"), 4, 17, namOffset + ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 2 - ScreenInfo.cachedFontHeight / 2 - 2, 1, 16777215, false, 0);
    }

    private static void paintEquipRemovePrompt(Graphics g, int adjustX)
    {
        GameCore.drawPanel(g, adjustX + ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 2, 40, ScreenInfo.cachedFontHeight * 2, true);
        GameCore.fillBox(g, adjustX + ScreenInfo.screenWidth / 2 - 18, ScreenInfo.screenHeight / 2 - ScreenInfo.cachedFontHeight + swapChoiceOffset, 37, ScreenInfo.cachedFontHeight + 1);
        GameCore.drawTextLine(g, GameCore.textTable.getText("statusRes.equip_Remove"), 2, 17, adjustX + ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 2 - ScreenInfo.cachedFontHeight, 1, 16777215, false, 0);
        GameCore.drawTextLine(g, GameCore.textTable.getText("statusRes.item_Back"), 2, 17, adjustX + ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 2, 1, 16777215, false, 0);
    }

    private static void paintItems(Graphics g)
    {
        int baseX = slideOffset + ScreenInfo.screenWidth * 2;
        int baseY = 56;
        int offsetX = 0;
        baseX += 32;
        baseY += 24;
        if (baseX <= -ScreenInfo.screenWidth || baseX >= ScreenInfo.screenWidth) return;
        GameCore.drawPanel(g, baseX + 10 + 32, 138, 64, 84, true);
        int textY = 96;
        GameCore.drawText(g, GameCore.textTable.getText("statusRes.item_Title"), 2, 0, baseX + 30, textY, 1, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, GameCore.colorPalette[GameCore.colorScheme][1], false, 0);
        textY += 12;
        g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        g.setColor(GameCore.colorPalette[GameCore.colorScheme][1]);
        g.drawLine(baseX + 11, textY, baseX + 72, textY);
        textY += 2;
        GameCore.drawScrollBar(g, baseX + 11, itemListY + itemBarOffset, 62, 13, baseX + 10, textY - 1, 64, 61);
        for (int i = 0; i < Player.partyMembers.length; ++i)
        {
            if (Player.partyMembers[i].type != 0 && itemListY + i * 12 >= textY && itemListY + i * 12 <= textY + 60 - 12)
            {
                int startX;
                if (Player.partyMembers[i].extraSlot > 0)
                {
                    startX = baseX + 36;
                    GameCore.drawText(g, Player.partyMembers[i].extraName, 2, 0, baseX + 12, itemListY + i * 12, 1, baseX + 12, 88, 59, 77, 15888649, false, 0);
                }
                else
                {
                    startX = baseX + 24;
                }
                
                GameCore.drawText(g, Player.partyMembers[i].name, 3, 0, startX, itemListY + i * 12, 1, baseX + 12, 88, 59, 77, 16777215, false, 0);
            }
        }
        textY += 60;
        g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        g.setColor(GameCore.colorPalette[GameCore.colorScheme][1]);
        g.drawLine(baseX + 11, textY, baseX + 72, textY);
        textY += 2;
        GameCore.drawNumber(g, baseX + 22, textY, 32, 0, 0);
        g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        g.drawLine(baseX + 21, textY + 4, baseX + 25, textY);
        GameCore.drawNumber(g, baseX + 7, textY, itemCursor + 1, 0, 0);
        GameCore.drawEquipIcon(g, Player.partyMembers[itemCursor], baseX + 86 + offsetX, baseY);
        switch (petPopupMode)
        {
            case 1:
                paintItemActions(g, baseX);
            break;

            case 2:
                paintNotebook(g);
            break;
        }
    }

    private static void paintItemActions(Graphics g, int X)
    {
        GameCore.drawPanel(g, X + ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 2, 40, ScreenInfo.cachedFontHeight * 3, true);
        GameCore.fillBox(g, X + ScreenInfo.screenWidth / 2 - 18, ScreenInfo.screenHeight / 2 - ScreenInfo.cachedFontHeight * 3 / 2 + equipPopupOffset, 37, ScreenInfo.cachedFontHeight + 1);
        if (Player.partyMembers[itemCursor].type != 17)
        {
            int useColor;
            if (Player.partyMembers[itemCursor].type <= 7 && Player.partyMembers[itemCursor].type > 0) useColor = 16777215; else useColor = GameCore.colorPalette[GameCore.colorScheme][0];
            GameCore.drawTextLine(g, GameCore.textTable.getText("statusRes.item_Equip"), 2, 17, X + ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 2 - ScreenInfo.cachedFontHeight * 3 / 2, 1, useColor, false, 0);
        }
        else
        {
            GameCore.drawTextLine(g, GameCore.textTable.getText("statusRes.item_Read"), 2, 17, X + ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 2 - ScreenInfo.cachedFontHeight * 3 / 2, 1, 16777215, false, 0);
        }
        int readColor;
        if (Player.partyMembers[itemCursor].type != 17) readColor = 16777215; else readColor = GameCore.colorPalette[GameCore.colorScheme][0];
        GameCore.drawTextLine(g, GameCore.textTable.getText("statusRes.item_Drop"), 2, 17, X + ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 2 - ScreenInfo.cachedFontHeight / 2, 1, readColor, false, 0);
        GameCore.drawTextLine(g, GameCore.textTable.getText("statusRes.item_Back"), 2, 17, X + ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 2 + ScreenInfo.cachedFontHeight / 2, 1, 16777215, false, 0);
    }

    private static void paintSkills(Graphics g)
    {
        int baseX = slideOffset + ScreenInfo.screenWidth * 3;
        int baseY = 56;
        int offsetX = 0;
        int offsetY = 0;
        baseX += 32;
        baseY += 24;
        if (baseX <= -ScreenInfo.screenWidth || baseX >= ScreenInfo.screenWidth) return;
        GameCore.drawPanel(g, baseX + 14 + 21, baseY + 44, 42, 88, true);
        g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        g.setColor(GameCore.colorPalette[GameCore.colorScheme][1]);
        g.drawLine(baseX + 15, baseY + 14, baseX + 54, baseY + 14);
        GameCore.drawText(g, GameCore.textTable.getText("statusRes.skill_Txt").substring(0, 2), 2, 0, baseX + 22, baseY + 1, 1, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, GameCore.colorPalette[GameCore.colorScheme][1], false, 0);
        GameCore.fillBox(g, baseX + 15, baseY + 16 + skillListOffset, 40, 14);
        for (int k = 0; k < Player.enemies.length; ++k)
        {
            if (Player.enemies[k] != null) GameCore.drawText(g, Player.enemies[k].name, 3, 0, baseX + 16, baseY + 17 + k * 14, 1, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, 16777215, false, 0);
        }
        GameCore.drawPanel(g, baseX + 74 + 43 + offsetX, baseY + 68 + offsetY, 86, 136, true);
        g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        g.setColor(GameCore.colorPalette[GameCore.colorScheme][1]);
        g.drawLine(baseX + 75 + offsetX, baseY + 18 + offsetY, baseX + 158 + offsetX, baseY + 18 + offsetY);
        g.drawLine(baseX + 75 + offsetX, baseY + 56 + offsetY, baseX + 158 + offsetX, baseY + 56 + offsetY);
        if (Player.enemies[skillCursor] != null)
        {
            GameCore.drawText(g, Player.enemies[skillCursor].name, 3, 0, baseX + 100 + offsetX, baseY + 3 + offsetY, 1, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, 16777215, false, 0);
            GameCore.drawText(g, GameCore.textTable.getText("statusRes.skill_Txt").substring(2, 10), 4, 0, baseX + 76 + offsetX, baseY + 24 + offsetY, 4, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, 16777215, false, 0);
            GameCore.drawNumber(g, baseX + 140 + offsetX, baseY + 27 + offsetY, Player.enemies[skillCursor].mpCost, 0, 0);
            GameCore.drawNumber(g, baseX + 140 + offsetX, baseY + 43 + offsetY, Player.enemies[skillCursor].tpCost, 0, 0);
            GameCore.drawText(g, GameCore.textTable.getText("statusRes.skill_Txt").substring(10, 14), 4, 0, baseX + 76 + offsetX, baseY + 58 + offsetY, 4, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, 16777215, false, 0);
            GameCore.drawText(g, GameCore.textTable.getText("statusRes.skillIns_" + (skillCursor + 1)), 7, 0, baseX + 76 + offsetX, baseY + 75 + offsetY, 1, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, 16777215, false, 0);
        }
        switch (skillPopupMode)
        {
            case 1: //fall through to 2
            case 2:
                paintSkillActions(g);
            break;

            case 3:
                paintSkillTarget(g);
            break;
        }
    }

    private static void paintSkillActions(Graphics g)
    {
        GameCore.drawPanel(g, ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 2, ScreenInfo.cachedCharWidth * 2 + 2, ScreenInfo.cachedFontHeight * 2, true);
        GameCore.fillBox(g, ScreenInfo.screenWidth / 2 - 12, ScreenInfo.screenHeight / 2 - ScreenInfo.cachedFontHeight + skillPopupOffset, 24, ScreenInfo.cachedFontHeight + 1);
        int skillColor;
        if (Player.enemies[skillCursor].skillId != 0) skillColor = 5592405;
        else if (Player.mp < Player.enemies[skillCursor].mpCost) skillColor = 5592405; else skillColor = 16777215;
        GameCore.drawTextLine(g, GameCore.textTable.getText("statusRes.skill_Use"), 2, 17, ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 2 - ScreenInfo.cachedFontHeight, 1, skillColor, false, 0);
        GameCore.drawTextLine(g, GameCore.textTable.getText("statusRes.item_Back"), 2, 17, ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 2, 1, 16777215, false, 0);
        if (skillPopupMode == 2)
        {
            GameCore.drawPanel(g, ScreenInfo.screenWidth / 2 + ScreenInfo.cachedCharWidth * 2, ScreenInfo.screenHeight / 2 + ScreenInfo.cachedFontHeight * 3 / 2, ScreenInfo.cachedCharWidth * 3 + 2, ScreenInfo.cachedFontHeight * 3, true);
            GameCore.fillBox(g, ScreenInfo.screenWidth / 2 + ScreenInfo.cachedCharWidth * 2 - 18, ScreenInfo.screenHeight / 2 + ScreenInfo.cachedFontHeight - ScreenInfo.cachedFontHeight + skillTargetOffset, 36, ScreenInfo.cachedFontHeight + 1);
            GameCore.drawTextLine(g, GameCore.textTable.getText("statusRes.skill_Target1"), 3, 17, ScreenInfo.screenWidth / 2 + ScreenInfo.cachedCharWidth * 2, ScreenInfo.screenHeight / 2, 1, 16777215, false, 0);
            GameCore.drawTextLine(g, GameCore.textTable.getText("statusRes.skill_Target2"), 3, 17, ScreenInfo.screenWidth / 2 + ScreenInfo.cachedCharWidth * 2, ScreenInfo.screenHeight / 2 + ScreenInfo.cachedFontHeight, 1, 16777215, false, 0);
            GameCore.drawTextLine(g, GameCore.textTable.getText("statusRes.item_Back"), 3, 17, ScreenInfo.screenWidth / 2 + ScreenInfo.cachedCharWidth * 2, ScreenInfo.screenHeight / 2 + ScreenInfo.cachedFontHeight * 2, 1, 16777215, false, 0);
        }
    }

    private static void paintSkillTarget(Graphics g)
    {
        GameCore.drawPanel(g, ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 2, ScreenInfo.cachedCharWidth * 9 + 2, ScreenInfo.cachedFontHeight * 2, true);
        String targetName = "";
        int max = 0;
        int currentVal = 0;
        switch (skillTargetChoice)
        {
            case 0:
                targetName = GameCore.textTable.getText("statusRes.skill_Target1");
                max = Player.maxHp + Player.hpBonus;
                currentVal = Player.hp;
            break;

            case 1:
                targetName = GameCore.textTable.getText("statusRes.skill_Target2");
                max = Pet.maxHp;
                currentVal = Pet.hp;
            break;
        }
        GameCore.drawStatLine(g, targetName + GameCore.textTable.getText("statusRes.report"), skillDamage, ScreenInfo.screenWidth / 2 - ScreenInfo.cachedCharWidth * 9 / 2, ScreenInfo.screenHeight / 2 - ScreenInfo.cachedFontHeight + 1, ScreenInfo.cachedCharWidth * 9, 16777215, 0, 0);
        GameCore.drawGauge(g, ScreenInfo.screenWidth / 2 - 24, ScreenInfo.screenHeight / 2 + 8, 48, max, currentVal, 8323072, 16711680, false, 0);
        GameCore.drawRatio(g, ScreenInfo.screenWidth / 2 - 6, ScreenInfo.screenHeight / 2 + 6, currentVal, max, 0, 0);
    }

    private static void paintPets(Graphics g)
    {
        if (GameCore.unlockLevel >= 6)
        {
            int baseX = slideOffset + ScreenInfo.screenWidth * 4;
            int baseY = 56;
            int panelX = 118;
            baseX += 32;
            baseY += 24;
            if (baseX > -ScreenInfo.screenWidth && baseX < ScreenInfo.screenWidth)
            {
                GameCore.drawPanel(g, baseX + 16 + 40, baseY + 121 / 2, 80, 121, true);
                int rowY = baseY;
                g.setClip(baseX + 39, rowY, 33, 21);
                g.drawImage(petBattleImage, baseX + 39, rowY - 26, 0);
                rowY += 24;
                g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
                g.setColor(GameCore.colorPalette[GameCore.colorScheme][1]);
                g.drawLine(baseX + 17, rowY, baseX + 94, rowY);
                rowY += 2;
                GameCore.drawGauge(g, baseX + 18, rowY + 1, 76, Pet.maxHp, Pet.hp, 8323072, 16711680, false, 0);
                GameCore.drawRatio(g, baseX + 58, rowY, Pet.hp, Pet.maxHp, 0, 0);
                rowY += 8;
                GameCore.drawGauge(g, baseX + 18, rowY + 1, 76, Pet.maxMp, Pet.mp, 1776556, 5329407, false, 0);
                GameCore.drawRatio(g, baseX + 58, rowY, Pet.mp, Pet.maxMp, 0, 0);
                rowY += 8;
                g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
                g.setColor(GameCore.colorPalette[GameCore.colorScheme][1]);
                g.drawLine(baseX + 17, rowY, baseX + 94, rowY);
                rowY += 2;
                GameCore.drawText(g, GameCore.textTable.getText("statusRes.petIns").substring(0, 3), 3, 0, baseX + 18, rowY, 1, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, 16777215, false, 0);
                rowY += 12;
                GameCore.drawGauge(g, baseX + 18, rowY, 76, Pet.gaugeScale, Pet.idleTicks, 1925159, 4325212, false, 0);
                rowY += 3;
                g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
                g.setColor(GameCore.colorPalette[GameCore.colorScheme][1]);
                g.drawLine(baseX + 17, rowY, baseX + 94, rowY);
                rowY += 2;
                GameCore.drawStatLine(g, GameCore.textTable.getText("statusRes.playerTxt_3").substring(0, 2), Pet.baseAttack, baseX + 18, rowY, 76, 16777215, 0, 0);
                rowY += 12;
                GameCore.drawStatLine(g, GameCore.textTable.getText("statusRes.playerTxt_3").substring(2, 4), Pet.baseSpeed, baseX + 18, rowY, 76, 16777215, 0, 0);
                rowY += 12;
                GameCore.drawStatLine(g, GameCore.textTable.getText("statusRes.playerTxt_3").substring(4, 6), Pet.baseEndurance, baseX + 18, rowY, 76, 16777215, 0, 0);
                rowY += 12;
                GameCore.drawStatLine(g, GameCore.textTable.getText("statusRes.playerTxt_3").substring(6, 8), Pet.baseIntellect, baseX + 18, rowY, 76, 16777215, 0, 0);
                rowY += 12;
                GameCore.drawStatLine(g, GameCore.textTable.getText("statusRes.playerTxt_3").substring(8, 10), Pet.baseWisdom, baseX + 18, rowY, 76, 16777215, 0, 0);
                int h = 40;
                GameCore.drawPanel(g, baseX + panelX + 21, baseY + h + 48, 42, 96, true);
                g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
                g.setColor(GameCore.colorPalette[GameCore.colorScheme][1]);
                g.drawLine(baseX + panelX + 1, baseY + h + 14, baseX + panelX + 40, baseY + h + 14);
                g.drawLine(baseX + panelX + 1, baseY + h + 87, baseX + panelX + 40, baseY + h + 87);
                GameCore.drawText(g, GameCore.textTable.getText("statusRes.petIns").substring(3, 6), 3, 0, baseX + panelX + 3, baseY + h + 1, 1, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, GameCore.colorPalette[GameCore.colorScheme][1], false, 0);
                GameCore.fillBox(g, baseX + panelX + 1, baseY + h + 16 + petSkillListOffset, 40, 14);
                int i = 0;
                while (i < 5)
                {
                    if (Pet.statusGrid[i][0] > 0) GameCore.drawText(g, GameCore.textTableC.getText(new String("" + ItemCatalog.names[Pet.statusGrid[i][0] - 1] + ".name")), 3, 17, baseX + panelX + 21, baseY + h + 17 + i * 14, 1, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, 16777215, false, 0);
                    ++i;
                }
            }
            if (petPanelMode == 1) paintPetActions(g, ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 2);
            if (petPanelMode == 2) paintPetFullPrompt(g, ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 2);
        }
        else
        {
            int posX = slideOffset + ScreenInfo.screenWidth * 4;
            if (posX > -ScreenInfo.screenWidth / 2 && posX < ScreenInfo.screenWidth / 2) GameCore.drawWrappedText(g, GameCore.textTable.getText("statusRes.noPet"), 99, 17, ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 2, 0, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, 16777215, false, 0);
        }
    }

    private static void paintPetActions(Graphics g, int centerX, int centerY)
    {
        if (GameCore.unlockLevel >= 6)
        {
            GameCore.drawPanel(g, centerX, centerY, ScreenInfo.cachedCharWidth * 5 + 8, ScreenInfo.cachedFontHeight * 7 + 4, true);
            int textX = centerX - (ScreenInfo.cachedCharWidth * 5 + 2) / 2;
            int textY = centerY - ScreenInfo.cachedFontHeight * 7 / 2;
            g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
            g.setColor(GameCore.colorPalette[GameCore.colorScheme][1]);
            g.drawLine(textX + 1, textY + ScreenInfo.cachedFontHeight, textX + ScreenInfo.cachedCharWidth * 5, textY + ScreenInfo.cachedFontHeight);
            g.drawLine(textX + 1, textY + ScreenInfo.cachedFontHeight * 4 + 2, textX + ScreenInfo.cachedCharWidth * 5, textY + ScreenInfo.cachedFontHeight * 4 + 2);
            GameCore.drawText(g, GameCore.textTableC.getText(new String("" + ItemCatalog.names[Pet.statusGrid[petCursor][0] - 1] + ".name")), 3, 17, centerX, textY, 1, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, 16777215, false, 0);
            int i = 0;
            while (i < 5)
            {
                if (Pet.statusGrid[petCursor][i + 1] > 0)
                {
                    GameCore.drawStatLine(g, GameCore.textTable.getText("statusRes.playerTxt_3").substring(i * 2, i * 2 + 2), Pet.statusGrid[petCursor][i + 1], textX + 2, textY + 2 + ScreenInfo.cachedFontHeight, ScreenInfo.cachedCharWidth * 5, 16777215, 2, 1);
                }
                else if (Pet.statusGrid[petCursor][i + 1] < 0) GameCore.drawStatLine(g, GameCore.textTable.getText("statusRes.playerTxt_3").substring(i * 2, i * 2 + 2), Pet.statusGrid[petCursor][i + 1], textX + 2, textY + 2 + ScreenInfo.cachedFontHeight * 2, ScreenInfo.cachedCharWidth * 5, 16777215, 2, 2);
                ++i;
            }
            GameCore.drawStatLine(g, GameCore.textTable.getText("statusRes.petIns").substring(0, 3), Pet.statusGrid[petCursor][6], textX + 2, textY + ScreenInfo.cachedFontHeight * 3, ScreenInfo.cachedCharWidth * 5, 16777215, 2, 2);
            GameCore.fillBox(g, textX + 1, textY + ScreenInfo.cachedFontHeight * 4 + 4 + petChoiceOffset, ScreenInfo.cachedCharWidth * 5, ScreenInfo.cachedFontHeight);
            GameCore.drawText(g, GameCore.textTable.getText("statusRes.feed"), 3, 17, centerX, textY + 4 + ScreenInfo.cachedFontHeight * 4, 1, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, 16777215, false, 0);
            GameCore.drawText(g, GameCore.textTable.getText("statusRes.live"), 3, 17, centerX, textY + 4 + ScreenInfo.cachedFontHeight * 5, 1, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, 16777215, false, 0);
            GameCore.drawText(g, GameCore.textTable.getText("statusRes.item_Back"), 3, 17, centerX, textY + 4 + ScreenInfo.cachedFontHeight * 6, 1, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, 16777215, false, 0);
        }
    }

    private static void paintPetFullPrompt(Graphics g, int panelX, int panelY)
    {
        if (GameCore.unlockLevel >= 6)
        {
            GameCore.drawPanel(g, panelX, panelY, ScreenInfo.cachedCharWidth * 5 + 2, ScreenInfo.cachedFontHeight, true);
            GameCore.drawText(g, GameCore.textTable.getText("statusRes.full"), 10, 17, panelX, panelY - ScreenInfo.cachedFontHeight / 2, 1, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, 16777215, false, 0);
        }
    }

    private static void paintSystem(Graphics g)
    {
        int baseX = slideOffset + ScreenInfo.screenWidth * 5;
        int baseY = 72;
        baseX += 32;
        baseY += 24;
        if (baseX <= -ScreenInfo.screenWidth || baseX >= ScreenInfo.screenWidth) return;
        int panelX = baseX + 32;
        int panelY = baseY;
        int panelWidth = 112;
        int panelHeight = 82;
        GameCore.drawPanel(g, panelX + panelWidth / 2, panelY + panelHeight / 2, panelWidth, panelHeight, true);
        int rowY = panelY;
        GameCore.fillBox(g, panelX, panelY + mainMenuBarOffset, panelWidth, mainMenuBarHeight);
        String soundState;
        if (GameCore.soundEnabled) soundState = GameCore.textTable.getText("menuRes.sound_On"); else soundState = GameCore.textTable.getText("menuRes.sound_Off");
        GameCore.drawTextLine(g, soundState, soundState.length(), 17, panelX + panelWidth / 2, rowY, 1, 16777215, false, 0);
        rowY += 12;
        GameCore.drawTextLine(g, GameCore.textTable.getText("statusRes.sys_Title"), 2, 0, panelX, rowY, 1, 16777215, false, 0);
        GameCore.drawPanel(g, panelX + 40 + 28, rowY + 16, 56, 16, true);
        rowY += 33;
        GameCore.drawTextLine(g, GameCore.textTable.getText("menuRes.menu_Txt_3"), 4, 17, panelX + panelWidth / 2, rowY, 0, 16777215, false, 0);
        rowY += 12;
        GameCore.drawTextLine(g, GameCore.textTable.getText("statusRes.sys_Txt"), 4, 17, panelX + panelWidth / 2, rowY, 0, 16777215, false, 0);
        switch (systemMode)
        {
            case 1:
                GameCore.drawPanel(g, baseX + 48 + 44, baseY - 16 + 68, 88, 136, true);
                GameCore.fillBox(g, baseX + 49, baseY - 15 + colorPickOffset, 86, 34);
                int savedScheme = GameCore.colorScheme;
                int fontKind = 0;
                while (fontKind < 4)
                {
                    GameCore.colorScheme = fontKind;
                    GameCore.drawPanel(g, baseX + 64 + 28, baseY - 6 + 8 + fontKind * 34, 56, 16, true);
                    ++fontKind;
                }
                GameCore.colorScheme = savedScheme;
            break;

            case 2:
                HelpScreen.paintHelp(g);
            break;
        }
    }

    private static void paintTabBar(Graphics g)
    {
        int barWidth = 116;
        int barHeight = 16;
        int posX = ScreenInfo.screenWidth / 2 - barWidth / 2;
        int posY = 24;
        GameCore.drawPanel(g, posX + barWidth / 2, posY + barHeight / 2, barWidth, barHeight, true);
        g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        g.setColor(GameCore.colorPalette[GameCore.colorScheme][0]);
        g.fillRect(posX + 4 + tabScrollOffset, posY + 1, 18, 14);
        g.setColor(GameCore.colorPalette[GameCore.colorScheme][1]);
        g.drawRect(posX + 4 + tabScrollOffset, posY + 1, 17, 13);
        int i = 0;
        while (i < 6)
        {
            g.setClip(posX + 4 + 1 + i * 18, posY + 2, 16, 11);
            g.drawImage(statusIconImage, posX + 4 + 1 + i * 18 - i * 16, posY + 2, 0);
            ++i;
        }
    }

    public static void updateStatus()
    {
        updateOffsets();
        switch (currentPage)
        {
            case 2: animateScrollArrows();
        }
    }

    private static void animateScrollArrows()
    {
        if (petListOffset + itemCursor * 12 < 110) petListOffset += 12;
        if (petListOffset + itemCursor * 12 > 158) petListOffset -= 12;
        if (petPopupMode == 2)
        {
            if (notebookPageDown)
            {
                if (notebookBottom > ScreenInfo.screenHeight - 24)
                {
                    notebookScroll -= 8;
                    ++arrowDownAnim;
                    if (arrowDownAnim >= 3) arrowDownAnim = 0;
                }
            }
            else if (notebookPageUp && notebookScroll < 24)
            {
                notebookScroll += 8;
                ++arrowUpAnim;
                if (arrowUpAnim >= 3) arrowUpAnim = 0;
            }
        }
    }

    public static void updatePage()
    {
        switch (currentPage)
        {
            case 0: updateMenuPage(); break;
            case 1: updateItemPage(); break;
            case 2: updateInventory(); break;
            case 3: updateSkillPage(); break;
            case 4: updatePetPage(); break;
            case 5: updateSystemPage();
        }
        tabTargetOffset = -currentPage * ScreenInfo.screenWidth;
    }

    // left/right switches between the six status tabs, wrapping around
    private static void handleTabSwitch()
    {
        switch (GameCore.lastGameAction)
        {
            case 2:
                --currentPage;
                if (currentPage < 0) currentPage = 5;
            break;

            case 5:
                ++currentPage;
                if (currentPage > 5) currentPage = 0;
            break;
        }
    }

    private static void updateMenuPage()
    {
        handleTabSwitch();
        handleBackKey();
        switch (GameCore.lastGameAction)
        {
            case 1:
                --menuIndex;
                if (menuIndex < 0) menuIndex = 4;
            break;

            case 6:
                ++menuIndex;
                if (menuIndex > 4) menuIndex = 0;
            break;

            case 8:
                if (Player.rank > 0)
                {
                    switch (menuIndex)
                    {
                        case 0: ++Player.pAtkBase; break;
                        case 1: ++Player.speedBase; break;
                        case 2: ++Player.scaleBase; break;
                        case 3: ++Player.mAtkBase; break;
                        case 4: ++Player.magicBase;
                    }
                    --Player.rank;
                    Player.computeStats();
                }
        }
    }

    private static void handleBackKey()
    {
        switch (GameCore.lastKeyCode)
        {
            case -7: SceneManager.startTransition(7, 0, returnSceneId, returnStage);
        }
    }

    private static void updateSystemPage()
    {
        switch (systemMode)
        {
            case 0:
                handleTabSwitch();
                handleBackKey();
                switch (GameCore.lastGameAction)
                {
                    case 1:
                        --mainMenuCursor;
                        if (mainMenuCursor < 0) mainMenuCursor = 4;
                    break;

                    case 6:
                        ++mainMenuCursor;
                        if (mainMenuCursor > 4) mainMenuCursor = 0;
                    break;

                    case 8:
                        switch (mainMenuCursor)
                        {
                            case 0:
                                GameCore.soundEnabled = !GameCore.soundEnabled;
                                if (!GameCore.soundEnabled)
                                {
                                    if (MusicPlayer.bgm != null && MusicPlayer.bgm.playing)
                                    {
                                        MusicPlayer.bgm.stop();
                                        MusicPlayer.bgm = null;
                                    }
                                    if (SoundPlayer.bgmPlayer != null && SoundPlayer.bgmPlayer.playing)
                                    {
                                        SoundPlayer.bgmPlayer.stop();
                                        SoundPlayer.bgmPlayer = null;
                                    }
                                }
                                GameCore.saveSystemData();
                            break;

                            case 1: systemMode = 1; break;
                            case 2:
                                systemMode = 2;
                                HelpScreen.scrollTarget = HelpScreen.scrollBase;
                                HelpScreen.helpPage = 0;
                                HelpScreen.helpPageCount = GameCore.textTable.getInt("help.sum");
                            break;
                            case 3: SceneManager.startTransition(7, 0, returnSceneId, returnStage); break;
                            case 4: closeScreen();
                        }
                }
            break;

            case 1:
                switch (GameCore.lastGameAction)
                {
                    case 1:
                        --colorThemeCursor;
                        if (colorThemeCursor < 0) colorThemeCursor = 3;
                    break;

                    case 6:
                        ++colorThemeCursor;
                        if (colorThemeCursor > 3) colorThemeCursor = 0;
                    break;

                    case 8:
                        GameCore.colorScheme = colorThemeCursor;
                        systemMode = 0;
                }
                switch (GameCore.lastKeyCode)
                {
                    case -7: systemMode = 0;
                }
            break;

            case 2:
                HelpScreen.updateHelp();
                switch (GameCore.lastKeyCode)
                {
                    case -7: systemMode = 0;
                }
        }
    }

    public static void closeScreen()
    {
        GameCore.saveGameData(GameCore.saveSlot);
        if (GameCore.soundEnabled)
        {
            if (SoundPlayer.bgmPlayer != null) SoundPlayer.bgmPlayer.stop();
            if (MusicPlayer.bgm != null) MusicPlayer.bgm.stop();
        }
        SceneManager.startTransition(7, 0, 2, 0);
    }

    private static void updatePetPage()
    {
        if (petPanelMode == 0)
        {
            handleTabSwitch();
            handleBackKey();
        }
        if (GameCore.unlockLevel >= 6)
        {
            switch (petPanelMode)
            {
                case 0: updatePetSelect(); break;
                case 1: updatePetFeed(); break;
                case 2: updateFullPetPopup();
            }
        }
    }

    private static void updateFullPetPopup()
    {
        switch (GameCore.lastGameAction)
        {
            case 8: petPanelMode = 0;
        }
        switch (GameCore.lastKeyCode)
        {
            case -7: petPanelMode = 0;
        }
    }

    private static void updatePetSelect()
    {
        switch (GameCore.lastGameAction)
        {
            case 1:
                --petCursor;
                if (petCursor < 0) petCursor = 4;
            break;

            case 6:
                ++petCursor;
                if (petCursor > 4) petCursor = 0;
            break;

            case 8:
                if (Pet.statusGrid[petCursor][0] > 0) petPanelMode = 1;
        }
    }

    private static void updatePetFeed()
    {
        switch (GameCore.lastGameAction)
        {
            case 1:
                --petStatChoice;
                if (petStatChoice < 0) petStatChoice = 2;
            break;

            case 6:
                ++petStatChoice;
                if (petStatChoice > 2) petStatChoice = 0;
            break;

            case 8:
                switch (petStatChoice)
                {
                    case 0:
                        if (Pet.idleTicks + Pet.statusGrid[petCursor][6] > Pet.gaugeScale)
                        {
                            petPanelMode = 2; //limit reached, cannot feed more
                        }
                        else
                        {
                            int l;
                            System.out.println("petSprite.strength = " + Pet.baseAttack);
                            Pet.baseAttack += Pet.statusGrid[petCursor][1];
                            System.out.println("strength_Added = " + Pet.statusGrid[petCursor][1]);
                            System.out.println("petSprite.strength = " + Pet.baseAttack + "\n");
                            System.out.println("petSprite.agility = " + Pet.baseSpeed);
                            Pet.baseSpeed += Pet.statusGrid[petCursor][2];
                            System.out.println("agility_Added = " + Pet.statusGrid[petCursor][2]);
                            System.out.println("petSprite.agility = " + Pet.baseSpeed + "\n");
                            System.out.println("petSprite.stamina = " + Pet.baseEndurance);
                            Pet.baseEndurance += Pet.statusGrid[petCursor][3];
                            System.out.println("stamina_Added = " + Pet.statusGrid[petCursor][3]);
                            System.out.println("petSprite.stamina = " + Pet.baseEndurance + "\n");
                            System.out.println("petSprite.intellect = " + Pet.baseIntellect);
                            Pet.baseIntellect += Pet.statusGrid[petCursor][4];
                            System.out.println("intellect_Added = " + Pet.statusGrid[petCursor][4]);
                            System.out.println("petSprite.intellect = " + Pet.baseIntellect + "\n");
                            System.out.println("petSprite.spirit = " + Pet.baseWisdom);
                            Pet.baseWisdom += Pet.statusGrid[petCursor][5];
                            System.out.println("spirit_Added = " + Pet.statusGrid[petCursor][5]);
                            System.out.println("petSprite.spirit = " + Pet.baseWisdom + "\n");
                            if (Pet.baseAttack < 1) Pet.baseAttack = 1;
                            if (Pet.baseSpeed < 1) Pet.baseSpeed = 1;
                            if (Pet.baseEndurance < 1) Pet.baseEndurance = 1;
                            if (Pet.baseIntellect < 1) Pet.baseIntellect = 1;
                            if (Pet.baseWisdom < 1) Pet.baseWisdom = 1;
                            Pet.idleTicks += Pet.statusGrid[petCursor][6];
                            for (l = 0; l < Pet.statusGrid[petCursor].length; l = l + 1) Pet.statusGrid[petCursor][l] = 0;
                            Pet.recalcStats();
                            petPanelMode = 0;
                        }
                    break;

                    case 1:
                        for (int i = 0; i < 6; i = i + 1) Pet.statusGrid[petCursor][i] = 0;
                        petPanelMode = 0;
                    break;

                    case 2: petPanelMode = 0;
                }
        }
        switch (GameCore.lastKeyCode)
        {
            case -7: petPanelMode = 0;
        }
    }

    private static void updateSkillPage()
    {
        switch (skillPopupMode)
        {
            case 0: updateSkillList(); break;
            case 1: updateSkillLearn(); break;
            case 2: updateSkillTarget(); break;
            case 3: updateSkillClose();
        }
    }

    private static void updateSkillTarget()
    {
        switch (GameCore.lastGameAction)
        {
            case 1:
                --skillTargetChoice;
                if (skillTargetChoice < 0) skillTargetChoice = 2;
                System.out.println(skillTargetChoice);
            break;

            case 6:
                ++skillTargetChoice;
                if (skillTargetChoice > 2) skillTargetChoice = 0;
            break;

            case 8:
                switch (skillTargetChoice)
                {
                    case 0:
                        Player.mp -= Player.enemies[skillCursor].mpCost;
                        skillDamage = (Player.magicAttack + Player.magicBonus) * Player.enemies[skillCursor].castTime / 10;
                        if (Player.hp + skillDamage > Player.maxHp + Player.hpBonus) skillDamage = Player.maxHp + Player.hpBonus - Player.hp;
                        Player.hp += skillDamage;
                        skillPopupMode = 3;
                    break;

                    case 1:
                        Player.mp -= Player.enemies[skillCursor].mpCost;
                        skillDamage = Player.magicAttack * Player.enemies[skillCursor].castTime / 10;
                        if (Pet.hp + skillDamage > Pet.maxHp) skillDamage = Pet.maxHp - Pet.hp;
                        Pet.hp += skillDamage;
                        skillPopupMode = 3;
                    break;

                    case 2: skillPopupMode = 1;
                }
        }
    }

    private static void updateSkillClose()
    {
        switch (GameCore.lastGameAction)
        {
            case 8: skillPopupMode = 0;
        }
    }

    private static void updateSkillList()
    {
        handleTabSwitch();
        handleBackKey();
        switch (GameCore.lastGameAction)
        {
            case 1: if (skillCursor > 0) --skillCursor; break;
            case 6: if (skillCursor < (Player.level - 3) / 2 + 1) if (skillCursor < 4) ++skillCursor; break;
            case 8: if (Player.enemies[skillCursor] != null) skillPopupMode = 1;
        }
    }

    private static void updateSkillLearn()
    {
        switch (GameCore.lastGameAction)
        {
            case 1:
                --skillLearnChoice;
                if (skillLearnChoice < 0) skillLearnChoice = 1;
            break;

            case 6:
                ++skillLearnChoice;
                if (skillLearnChoice > 1) skillLearnChoice = 0;
            break;

            case 8:
                switch (skillLearnChoice)
                {
                    case 0:
                        if (Player.enemies[skillCursor].skillId == 0)
                        {
                            if (Player.mp >= Player.enemies[skillCursor].mpCost) skillPopupMode = 2;
                        }
                    break;

                    case 1: skillPopupMode = 0;
                }
        }
    }

    private static void updateItemPage()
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

    private static void updateEquipFullPrompt()
    {
        switch (GameCore.lastGameAction)
        {
            case 8: equipPopupMode = 0;
        }
    }

    private static void updateEquipPopup()
    {
        switch (GameCore.lastGameAction)
        {
            case 1:
                --swapChoice;
                if (swapChoice < 0) swapChoice = 1;
            break;

            case 6:
                ++swapChoice;
                if (swapChoice > 1) swapChoice = 0;
            break;

            case 8:
                switch (swapChoice)
                {
                    case 0:
                        boolean makeSpace = true;
                        int index = 0;
                        for (;;)
                        {
                            if (index >= 32) break;
                            if (Player.partyMembers[index].type != 0)
                            {
                                ++index;
                                continue;
                            }
                            Player.partyMembers[index] = Player.playerUnits[equipSlotCursor];
                            Player.playerUnits[equipSlotCursor] = new Equipment();
                            Player.recalcPartyStats();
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

    private static void updateEquipSlot()
    {
        switch (GameCore.lastGameAction)
        {
            case 1:
                --equipSlotCursor;
                if (equipSlotCursor < 0) equipSlotCursor = Player.playerUnits.length - 1;
            break;

            case 6:
                ++equipSlotCursor;
                if (equipSlotCursor > Player.playerUnits.length - 1) equipSlotCursor = 0;
            break;

            case 8: equipPopupMode = 1;
        }
    }

    private static void updateInventory()
    {
        switch (petPopupMode)
        {
            case 0:
                handleBackKey();
                handleTabSwitch();
                updateInventoryCursor();
            break;

            case 1: updateItemAction(); break;
            case 2: updateNotebook();
        }
    }

    private static void updateNotebook()
    {
        switch (GameCore.lastGameAction)
        {
            case 1: notebookPageUp = true; break;
            case 6: notebookPageDown = true;
        }
        switch (GameCore.lastKeyCode)
        {
            case -7: petPopupMode = 0;
        }
    }

    private static void updateItemAction()
    {
        switch (GameCore.lastGameAction)
        {
            case 1:
                --equipCursor;
                if (equipCursor < 0) equipCursor = 2;
            break;

            case 6:
                ++equipCursor;
                if (equipCursor > 2) equipCursor = 0;
            break;

            case 8:
                switch (equipCursor)
                {
                    case 0: //equip / notebook
                        if (Player.partyMembers[itemCursor].type > 0 && Player.partyMembers[itemCursor].type <= 7)
                        {
                            Equipment previous = null;
                            switch (Player.partyMembers[itemCursor].type)
                            {
                                case 1: //fall through to case 2
                                case 2: //fall through to case 3
                                case 3:
                                    previous = Player.playerUnits[0];
                                    Player.playerUnits[0] = Player.partyMembers[itemCursor];
                                break;

                                case 4: //fall through to case 5
                                case 5:
                                    previous = Player.playerUnits[1];
                                    Player.playerUnits[1] = Player.partyMembers[itemCursor];
                                break;

                                case 6: //fall through to case 7
                                case 7:
                                    previous = Player.playerUnits[2];
                                    Player.playerUnits[2] = Player.partyMembers[itemCursor];
                            }
                            Player.partyMembers[itemCursor] = previous;
                            Player.recalcPartyStats();
                            petPopupMode = 0;
                        }
                        else if (Player.partyMembers[itemCursor].type == 17) petPopupMode = 2;
                    break;

                    case 1: //drop
                        if (Player.partyMembers[itemCursor].type != 17)
                        {
                            Player.partyMembers[itemCursor] = new Equipment();
                            petPopupMode = 0;
                        }
                    break;

                    case 2:
                        petPopupMode = 0;
                }
        }
        switch (GameCore.lastKeyCode)
        {
            case -7: petPopupMode = 0;
        }
    }

    private static void updateInventoryCursor()
    {
        switch (GameCore.lastGameAction)
        {
            case 1:
                --itemCursor;
                if (itemCursor < 0) itemCursor = Player.partyMembers.length - 1;
            break;

            case 6:
                ++itemCursor;
                if (itemCursor > Player.partyMembers.length - 1) itemCursor = 0;
            break;

            case 8:
                if (Player.partyMembers[itemCursor].type != 0)
                {
                    petPopupMode = 1;
                    equipCursor = 0;
                    equipPopupOffset = 0;
                }
        }
    }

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
        switch (petPopupMode)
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

    private static void updateOffsets()
    {
        int initial = 0;
        tabScrollOffset = approach(initial, currentPage, 18, tabScrollOffset, 3);
        slideOffset = approach(initial, tabTargetOffset, 1, slideOffset, 2);
        menuBarOffset = approach(initial, menuIndex, 12, menuBarOffset, 2);
        itemBarOffset = approach(initial, itemCursor, 12, itemBarOffset, 2);
        equipPopupOffset = approach(initial, equipCursor, ScreenInfo.cachedFontHeight, equipPopupOffset, 2);
        itemListY = approach(initial, petListOffset, 1, itemListY, 2);
        equipListOffset = approach(initial, equipSlotCursor, 31, equipListOffset, 2);
        swapChoiceOffset = approach(initial, swapChoice, 12, swapChoiceOffset, 2);
        skillListOffset = approach(initial, skillCursor, 14, skillListOffset, 2);
        skillPopupOffset = approach(initial, skillLearnChoice, ScreenInfo.cachedFontHeight, skillPopupOffset, 2);
        skillTargetOffset = approach(initial, skillTargetChoice, ScreenInfo.cachedFontHeight, skillTargetOffset, 2);
        petSkillListOffset = approach(initial, petCursor, 14, petSkillListOffset, 2);
        petChoiceOffset = approach(initial, petStatChoice, ScreenInfo.cachedFontHeight, petChoiceOffset, 2);
        mainMenuBarOffset = approach(initial, (new int[]{0, 12, 45, 57, 69})[mainMenuCursor], 1, mainMenuBarOffset, 2);
        mainMenuBarHeight = approach(initial, (new int[]{13, 34, 13, 13, 13})[mainMenuCursor], 1, mainMenuBarHeight, 2);
        colorPickOffset = approach(initial, colorThemeCursor, 34, colorPickOffset, 2);
    }

    private static void paintNotebook(Graphics g)
    {
        GameCore.drawPanel(g, ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 2, ScreenInfo.screenWidth - 32, ScreenInfo.screenHeight - 32, true);
        notebookBottom = notebookScroll;
        for (int i = 0; i < 10; ++i)
        {
            if (GameCore.unlockLevel >= i * 2 + 1)
            {
                int height = GameCore.drawWrappedText(g, GameCore.textTableB.getText(new String("notebook." + (i + 1))), (ScreenInfo.screenWidth - 48) / ScreenInfo.cjkCharWidth - 1, 0, 24, notebookBottom, 1, 24, 24, ScreenInfo.screenWidth - 48, ScreenInfo.screenHeight - 48, 16777215, false, 0);
                notebookBottom += ScreenInfo.fontHeight * (1 + height);
            }
        }
        if (notebookScroll < 24)
        {
            g.setClip(ScreenInfo.screenWidth - 16 - 10, 19 + arrowUpAnim, 7, 7);
            g.drawImage(GameCore.arrowImage, ScreenInfo.screenWidth - 16 - 10 - 7, 19 + arrowUpAnim, 0);
        }
        if (notebookBottom > ScreenInfo.screenHeight - 24)
        {
            g.setClip(ScreenInfo.screenWidth - 16 - 10, ScreenInfo.screenHeight - 16 - 10 + arrowDownAnim, 7, 7);
            g.drawImage(GameCore.arrowImage, ScreenInfo.screenWidth - 16 - 10, ScreenInfo.screenHeight - 16 - 10 + arrowDownAnim, 0);
        }
    }
}
