/*
 * Walks the status screen page by page with key presses, checking hero and pet state in
 * BattleScene and BattleState after each action. Methods run in name order on one game, and later
 * ones rely on earlier results: b leaves the sword in bag slot 2 for c to drop, d sets pet attack
 * 6 and e sets colour scheme 2, which f expects to find in saved slot 1. open, cursor and back
 * move between the field map (screen 9) and the status screen (screen 7) and steer its private
 * cursors.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The status screen (left soft key on the field map), page by page; the methods share one game, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StatusTest {

    /**
     * Reads a private int of StatusScreen by name through Emu.
     */
    private static int get(String name) {
        return Emu.field(StatusScreen.class, name);
    }

    /** From the field map (any talk ended): left soft key opens the status screen on the given page. */
    private static void open(int page) {
        Emu.endTalk();
        Emu.key(Emu.SOFT_LEFT);
        Emu.waitScreen(7, 20000);
        // The screen opens on page 0, so page RIGHT presses reach the page; the assert catches a
        // screen that opened elsewhere.
        Emu.keys(Emu.RIGHT, page);
        assertEquals(page, get("currentPage"));
    }

    /** Presses UP or DOWN until the private cursor holds the value. */
    private static void cursor(String name, int value) {
        // Steps one press at a time toward the value; the 40-press cap keeps a cursor that never
        // gets there from looping forever, and the assert then fails.
        for (int i = 0; i < 40 && get(name) != value; i++) Emu.key(get(name) > value ? Emu.UP : Emu.DOWN);
        assertEquals(value, get(name));
    }

    private static void back() {
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitScreen(9, 20000);
    }

    @Test
    public void a_freePointRaisesStat() {
        Emu.newGame();
        BattleScene.statPoints = 1;                                // one free point, as a level-up gives
        open(0);
        cursor("statCursor", 0);
        int base = BattleScene.pAtkBase, attack = BattleScene.attack;
        // FIRE on statCursor 0 spends the point on pAtkBase.
        Emu.key(Emu.FIRE);
        assertEquals(base + 1, BattleScene.pAtkBase);
        assertEquals(0, BattleScene.statPoints);
        assertEquals(attack + 3, BattleScene.attack);        // recalcBaseStats: pAtk_P/pAtk_D = 3/1
        Emu.key(Emu.FIRE);                                   // no point left: nothing changes
        assertEquals(base + 1, BattleScene.pAtkBase);
        assertEquals(0, BattleScene.statPoints);
        back();
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void b_equipmentBonuses() {
        Equipment sword = BattleScene.equipped[0];
        Equipment axe = new Equipment();
        axe.init((byte) 2, 1, 0);
        BattleScene.bagItems[1] = axe;
        int bonus = BattleScene.attackBonus;
        open(1);
        cursor("equipSlotCursor", 0);
        Emu.key(Emu.FIRE);                                   // weapon slot: take off?
        // The second FIRE confirms the take-off.
        Emu.key(Emu.FIRE);
        assertEquals(0, BattleScene.equipped[0].type);
        assertSame(sword, BattleScene.bagItems[2]);      // first free bag slot
        assertEquals(bonus - sword.stats[0], BattleScene.attackBonus);

        Emu.key(Emu.RIGHT);                                  // bag page: equip the axe
        cursor("itemCursor", 1);
        Emu.key(Emu.FIRE);
        cursor("itemActionCursor", 0);
        Emu.key(Emu.FIRE);
        assertSame(axe, BattleScene.equipped[0]);
        assertEquals(0, BattleScene.bagItems[1].type);   // the empty slot it replaced
        assertEquals(bonus - sword.stats[0] + axe.stats[0], BattleScene.attackBonus);

        // Fills every empty slot of the 32-slot bag with type 4 items, so a taken-off axe has
        // nowhere to go.
        for (int i = 0; i < 32; i++) {                       // bag full: the weapon stays on
            if (BattleScene.bagItems[i].type == 0) BattleScene.bagItems[i].init((byte) 4, 1, 0);
        }
        Emu.key(Emu.LEFT);
        Emu.key(Emu.FIRE);
        Emu.key(Emu.FIRE);
        // Mode 2 is the popup that refuses the take-off; the next FIRE closes it with nothing
        // changed.
        assertEquals(2, get("equipPopupMode"));
        assertSame(axe, BattleScene.equipped[0]);
        Emu.key(Emu.FIRE);
        assertEquals(0, get("equipPopupMode"));
        back();
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void c_bagReadAndDrop() {
        open(2);
        cursor("itemCursor", 0);                             // the notebook
        Emu.key(Emu.FIRE);
        cursor("itemActionCursor", 0);
        Emu.key(Emu.FIRE);
        assertEquals(2, get("itemPopupMode"));                // read
        Emu.key(Emu.SOFT_RIGHT);
        assertEquals(0, get("itemPopupMode"));
        Emu.key(Emu.FIRE);
        cursor("itemActionCursor", 1);
        Emu.key(Emu.FIRE);                                   // the notebook cannot be dropped
        // Type 17, the notebook, stays in slot 0 after the drop choice.
        assertEquals(17, BattleScene.bagItems[0].type);
        Emu.key(Emu.SOFT_RIGHT);

        // Slot 2 holds the sword taken off in b_equipmentBonuses, which can be dropped.
        cursor("itemCursor", 2);
        Emu.key(Emu.FIRE);
        cursor("itemActionCursor", 1);
        Emu.key(Emu.FIRE);
        assertEquals(0, BattleScene.bagItems[2].type);
        assertEquals(0, get("itemPopupMode"));
        back();
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void d_skillAndPetPages() {
        MainCanvas.saveFlag = 10;                            // story far enough for both pages
        BattleState.reset();
        BattleState.satiety = 0;
        // Row 0's last byte, 30, is what satiety reads after it is fed; row 1 carries 90, which
        // overflows the limit once 30 is eaten.
        BattleState.capturedPets[0] = new byte[] {1, 2, 0, 0, 0, -1, 30};
        BattleState.capturedPets[1] = new byte[] {2, 1, 1, 0, 0, 0, 90};
        // hp 1 and full mp leave room for the heal and pay its cost.
        BattleScene.hp = 1;
        BattleScene.mp = BattleScene.maxMp + BattleScene.mpBonus;
        open(3);
        assertNotNull(BattleScene.skills[0]);               // the heal, known from level 1
        assertNull(BattleScene.skills[1]);
        cursor("skillCursor", 0);
        Emu.key(Emu.FIRE);
        cursor("skillUseChoice", 0);
        Emu.key(Emu.FIRE);
        cursor("skillTargetChoice", 0);                      // the hero
        int mp = BattleScene.mp;
        Emu.key(Emu.FIRE);
        assertEquals(mp - BattleScene.skills[0].mpCost, BattleScene.mp);
        // The heal adds 12/10 of magic attack plus bonus, with integer division: a total of 10
        // gives 12, so hp goes from 1 to 13.
        assertEquals(1 + (BattleScene.magicAttack + BattleScene.magicBonus) * 12 / 10, BattleScene.hp);
        Emu.key(Emu.FIRE);
        assertEquals(0, get("skillPopupMode"));

        Emu.key(Emu.RIGHT);                                  // pet page: feed row 0
        cursor("petCursor", 0);
        Emu.key(Emu.FIRE);
        cursor("petActionChoice", 0);
        Emu.key(Emu.FIRE);
        assertEquals(6, BattleState.baseAttack);
        assertEquals(5, BattleState.baseWisdom);
        assertEquals(30, BattleState.satiety);
        // Feeding a pet empties its row.
        assertEquals(0, BattleState.capturedPets[0][0]);
        cursor("petCursor", 1);                              // 30 + 90 > 100: full
        Emu.key(Emu.FIRE);
        Emu.key(Emu.FIRE);
        // Mode 2 is the full-stomach popup; the pet is not eaten and baseAttack stays 6.
        assertEquals(2, get("petPanelMode"));
        assertEquals(6, BattleState.baseAttack);
        Emu.key(Emu.FIRE);
        Emu.key(Emu.FIRE);
        cursor("petActionChoice", 1);                          // let it live
        Emu.key(Emu.FIRE);
        // Freeing the pet empties its row but leaves satiety at 30.
        assertEquals(0, BattleState.capturedPets[1][0]);
        assertEquals(30, BattleState.satiety);
        back();
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void e_systemPage() {
        open(5);
        cursor("systemCursor", 0);
        boolean sound = MainCanvas.soundEnabled;
        Emu.key(Emu.FIRE);
        assertEquals(!sound, MainCanvas.soundEnabled);
        MainCanvas.soundEnabled = true;
        MainCanvas.loadSystemData();                         // the toggle was written
        assertEquals(!sound, MainCanvas.soundEnabled);

        cursor("systemCursor", 1);
        Emu.key(Emu.FIRE);
        // The theme applies at once and closes the submenu (systemMode 0).
        cursor("colorThemeCursor", 2);
        Emu.key(Emu.FIRE);
        assertEquals(2, MainCanvas.colorScheme);
        assertEquals(0, get("systemMode"));

        cursor("systemCursor", 2);
        Emu.key(Emu.FIRE);                                   // help
        // systemMode 2 shows the same four help pages as the main menu.
        assertEquals(2, get("systemMode"));
        assertEquals(4, MainMenu.helpPageCount);
        Emu.key(Emu.SOFT_RIGHT);
        assertEquals(0, get("systemMode"));

        cursor("systemCursor", 3);                         // back to the game
        Emu.key(Emu.FIRE);
        Emu.waitScreen(9, 20000);
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void f_saveAndQuit() {
        int base = BattleScene.pAtkBase;
        open(5);
        cursor("systemCursor", 4);
        Emu.key(Emu.FIRE);
        Emu.waitScreen(2, 20000);
        // Row 0 field 6 is pAtkBase, raised by the point spent in a_freePointRaisesStat.
        MainCanvas.loadSlotStatus(1);
        assertEquals(base, MainMenu.heroStats[0][6]);        // the spent point is in slot 1
        // Clearing the scheme first shows that scheme 2, set in e_systemPage, comes from the
        // record.
        MainCanvas.colorScheme = 0;
        MainCanvas.loadGameData(1);
        assertEquals(2, MainCanvas.colorScheme);
        assertEquals(6, BattleState.baseAttack);
        assertTrue(Emu.errors.isEmpty());
    }
}
