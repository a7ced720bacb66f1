import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The SMS shop opened from the field map: unpaid purchases fail and grant nothing; paid ones are granted and saved. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

    /** The step of a shop item's page (PurchaseScreen keeps them private). */
    private static int step(String field) {
        // The step fields are private and are read by reflection.
        return Emu.field(PurchaseScreen.class, field);
    }

    private static void waitStep(String field, int value) {
        Emu.waitFor(field + " = " + value, () -> step(field) == value, 20000);
    }

    private static String bag() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < BattleScene.bagItems.length; i++) b.append(BattleScene.bagItems[i].type).append(',');
        return b.toString();
    }

    @Test
    public void test1UnpaidPurchasesFailAndGrantNothing() {
        Emu.newGame();
        // FIRE is pressed at most 20 times to get through the opening talk.
        for (int i = 0; i < 20 && TalkScene.mode != 0; i++) Emu.key(Emu.FIRE);
        Emu.waitFor("talk end", () -> TalkScene.mode == 0, 5000);
        String bag = bag();
        int points = BattleScene.statPoints, pAtk = BattleScene.pAtkBase;

        Emu.key(Emu.SOFT_RIGHT);                       // the shop, from the field map
        Emu.waitScreen(11, 30000);
        assertEquals(0, PurchaseScreen.state);
        // menu item → its page, the key presses from the offer to the SMS, and the step of the failure page
        String[] steps = {"suite1Step", "suite2Step", "suite3Step", "suite4Step", "suite5Step", "suite6Step"};
        // Item 2 picks from a list, so it takes three presses to reach the SMS.
        int[][] keys = {{Emu.SOFT_LEFT}, {Emu.SOFT_LEFT, Emu.FIRE, Emu.SOFT_LEFT}, {Emu.SOFT_LEFT},
                {Emu.SOFT_LEFT}, {Emu.SOFT_LEFT}, {Emu.SOFT_LEFT}};
        // The failure page is step 4 for item 2 and step 3 for the others.
        int[] failed = {3, 4, 3, 3, 3, 3};
        for (int item = 0; item < 6; item++) {
            Emu.key(Emu.FIRE);
            assertEquals(item + 1, PurchaseScreen.state);
            assertEquals(0, step(steps[item]));
            for (int k = 0; k < keys[item].length; k++) Emu.key(keys[item][k]);
            waitStep(steps[item], failed[item]);
            Emu.key(Emu.SOFT_RIGHT);                   // back to the menu
            assertEquals(0, PurchaseScreen.state);
            // After six DOWNs, test2's six UPs land on item 1 whether the cursor wraps or stops at
            // the ends.
            Emu.key(Emu.DOWN);
        }
        assertFalse(MainCanvas.flagD);
        assertFalse(MainCanvas.flagG);
        assertEquals(bag, bag());
        assertEquals(points, BattleScene.statPoints);
        assertEquals(pAtk, BattleScene.pAtkBase);
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void test2PaidPurchasesAreGrantedAndSaved() {
        // The finally block puts billing back to unpaid for anything that runs later.
        SmsBilling.setPaid(true);
        try {
            Emu.keys(Emu.UP, 6);                       // menu item 1: double experience
            Emu.key(Emu.FIRE);
            Emu.key(Emu.SOFT_LEFT);
            // Unlike the failure page, success is step 2 for item 1 and step 3 for item 2.
            waitStep("suite1Step", 2);                 // the success page
            assertTrue(MainCanvas.flagD);
            MainCanvas.flagD = false;
            // The flag is cleared and the system record read again, which proves the grant was
            // written.
            MainCanvas.loadSystemData();
            assertTrue(MainCanvas.flagD);
            Emu.key(Emu.SOFT_RIGHT);

            assertEquals(0, BattleScene.bagItems[1].type);
            Emu.key(Emu.DOWN);                         // item 2: equipment, the first of the list
            Emu.key(Emu.FIRE);
            Emu.key(Emu.SOFT_LEFT);
            Emu.key(Emu.FIRE);
            Emu.key(Emu.SOFT_LEFT);
            waitStep("suite2Step", 3);
            assertEquals(1, BattleScene.bagItems[1].type);
            // The bag slot is emptied and the current slot reloaded, which proves the granted item
            // was saved.
            BattleScene.bagItems[1] = new Equipment();
            MainCanvas.loadGameData(MainCanvas.saveSlot);
            assertEquals(1, BattleScene.bagItems[1].type);
        } finally {
            SmsBilling.setPaid(false);
        }
        assertTrue(Emu.errors.isEmpty());
    }
}
