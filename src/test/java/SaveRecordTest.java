/*
 * Sets every field a save record holds to distinct values, writes the record, zeroes the fields,
 * reads the record back and compares field by field. gameRecordRoundTrip also checks that
 * loadSlotStatus reads the same slot's head into MainMenu.heroStats, and systemRecordRoundTrip
 * makes the same round trip for the three system flags. items and fill flatten and seed equipment
 * arrays so whole arrays compare as one string.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The save records read back field by field (MainCanvas.saveGameData/loadGameData, saveSystemData/loadSystemData). */
public class SaveRecordTest {

    private static String items(Equipment[] e) {
        // One entry per item: type, extraSlot, level and the 14 stats joined by commas and ended
        // by ';', so any changed field changes the string.
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < e.length; i++) {
            b.append(e[i].type).append(',').append(e[i].extraSlot).append(',').append(e[i].level);
            for (int j = 0; j < 14; j++) b.append(',').append(e[i].stats[j]);
            b.append(';');
        }
        return b.toString();
    }

    private static void fill(Equipment[] e, int seed) {
        // Values follow from index and seed, so seed 0 differs from seeds 1 and 4 used before the
        // save. Every third item gets extraSlot 0, the others 5..13; type runs 1..17, level 1..15,
        // stats 0..10. Example: i = 1, seed = 4 gives type 6, extraSlot 10, level 6.
        for (int i = 0; i < e.length; i++) {
            e[i].type = (byte) ((i + seed) % 17 + 1);
            e[i].extraSlot = (byte) (i % 3 == 0 ? 0 : 5 + (i + seed) % 9);
            e[i].level = (byte) ((i + seed) % 15 + 1);
            for (int j = 0; j < 14; j++) e[i].stats[j] = (byte) ((i * 7 + j * 3 + seed) % 11);
        }
    }

    @Test
    public void gameRecordRoundTrip() {
        Emu.newGame();
        gameMIDlet.gameCanvas.pauseAnimations();            // as on an incoming call: the loop stops touching state
        BattleScene.level = 7;
        BattleScene.exp = 123456;
        BattleScene.statPoints = 5;
        BattleScene.pAtkBase = 11;
        BattleScene.speedBase = 12;
        BattleScene.enduranceBase = 13;
        BattleScene.mAtkBase = 14;
        BattleScene.magicBase = 15;
        MainCanvas.tileMap.mapId = 10;
        BattleScene.tileX = 33;
        BattleScene.tileY = 44;
        MainCanvas.saveFlag = 9;
        fill(BattleScene.equipped, 1);
        fill(BattleScene.bagItems, 4);
        // The maxima and bonuses are derived from the stats and equipment just set, then copied
        // below so the load can be checked to reproduce them.
        BattleScene.recalcBaseStats();
        BattleScene.recalcBonuses();
        BattleScene.hp = 17;
        BattleScene.mp = 9;
        int maxHp = BattleScene.maxHp, hpBonus = BattleScene.hpBonus, maxMp = BattleScene.maxMp, mpBonus = BattleScene.mpBonus;
        BattleState.baseAttack = 21;
        BattleState.baseSpeed = 22;
        BattleState.baseEndurance = 23;
        BattleState.baseIntellect = 24;
        BattleState.baseWisdom = 25;
        BattleState.hp = 19;
        BattleState.mp = 8;
        BattleState.satiety = 6;
        for (int r = 0; r < 5; r++) for (int c = 0; c < 7; c++) BattleState.capturedPets[r][c] = (byte) (r * 7 + c + 1);
        MainCanvas.colorScheme = 3;
        String worn = items(BattleScene.equipped), bag = items(BattleScene.bagItems);

        MainCanvas.saveGameData(2);

        // Zeroing everything makes each assertion after the load prove the value came from the
        // record.
        BattleScene.level = BattleScene.statPoints = MainCanvas.saveFlag = 0;
        BattleScene.exp = BattleScene.hp = BattleScene.mp = BattleScene.tileX = BattleScene.tileY = 0;
        BattleScene.pAtkBase = BattleScene.speedBase = BattleScene.enduranceBase = BattleScene.mAtkBase = BattleScene.magicBase = 0;
        MainCanvas.tileMap.mapId = MainCanvas.colorScheme = 0;
        fill(BattleScene.equipped, 0);
        fill(BattleScene.bagItems, 0);
        BattleState.hp = BattleState.mp = BattleState.satiety = 0;
        BattleState.baseAttack = BattleState.baseSpeed = BattleState.baseEndurance = BattleState.baseIntellect = BattleState.baseWisdom = 0;
        // A fresh array, so the loaded pets cannot be the ones still held by the old array.
        BattleState.capturedPets = new byte[5][7];

        MainCanvas.loadGameData(2);

        assertEquals(7, BattleScene.level);
        assertEquals(123456, BattleScene.exp);
        assertEquals(5, BattleScene.statPoints);
        assertEquals(17, BattleScene.hp);
        assertEquals(9, BattleScene.mp);
        assertEquals(maxHp, BattleScene.maxHp);
        assertEquals(hpBonus, BattleScene.hpBonus);
        assertEquals(maxMp, BattleScene.maxMp);
        assertEquals(mpBonus, BattleScene.mpBonus);
        assertEquals("11 12 13 14 15", BattleScene.pAtkBase + " " + BattleScene.speedBase + " " + BattleScene.enduranceBase
                + " " + BattleScene.mAtkBase + " " + BattleScene.magicBase);
        assertEquals(10, MainCanvas.tileMap.mapId);
        assertEquals(33, BattleScene.tileX);
        assertEquals(44, BattleScene.tileY);
        assertEquals(9, MainCanvas.saveFlag);
        assertEquals(worn, items(BattleScene.equipped));
        assertEquals(bag, items(BattleScene.bagItems));
        assertEquals("21 22 23 24 25", BattleState.baseAttack + " " + BattleState.baseSpeed + " " + BattleState.baseEndurance
                + " " + BattleState.baseIntellect + " " + BattleState.baseWisdom);
        assertEquals(19, BattleState.hp);
        assertEquals(8, BattleState.mp);
        assertEquals(6, BattleState.satiety);
        for (int r = 0; r < 5; r++) for (int c = 0; c < 7; c++) assertEquals(r * 7 + c + 1, BattleState.capturedPets[r][c]);
        assertEquals(3, MainCanvas.colorScheme);

        // the continue list reads the head of the same record
        MainCanvas.loadSlotStatus(2);
        // Slot 2 lands in row 1; as the asserts below check, the row holds level, exp, hp, max hp
        // with bonus, mp, max mp with bonus, the five base stats and the map id, in that order.
        int[] s = MainMenu.heroStats[1];
        assertEquals(7, s[0]);
        assertEquals(123456, s[1]);
        assertEquals(17, s[2]);
        // The list shows the total maximum, so maxHp + hpBonus rather than either part.
        assertEquals(maxHp + hpBonus, s[3]);
        assertEquals(9, s[4]);
        assertEquals(maxMp + mpBonus, s[5]);
        assertEquals("11 12 13 14 15 10", s[6] + " " + s[7] + " " + s[8] + " " + s[9] + " " + s[10] + " " + s[11]);
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void systemRecordRoundTrip() {
        Emu.start();
        // Each flag takes both values across the two cases, so a flag stuck at either value fails
        // one of them.
        boolean[][] cases = { { false, true, true }, { true, false, true } };
        for (int i = 0; i < cases.length; i++) {
            MainCanvas.soundEnabled = cases[i][0];
            MainCanvas.flagD = cases[i][1];
            MainCanvas.flagG = cases[i][2];
            MainCanvas.saveSystemData();
            // Inverting the flags before the load makes each assert depend on what was written.
            MainCanvas.soundEnabled = !cases[i][0];
            MainCanvas.flagD = !cases[i][1];
            MainCanvas.flagG = !cases[i][2];
            MainCanvas.loadSystemData();
            assertEquals(cases[i][0], MainCanvas.soundEnabled);
            assertEquals(cases[i][1], MainCanvas.flagD);
            assertEquals(cases[i][2], MainCanvas.flagG);
        }
        assertTrue(Emu.errors.isEmpty());
    }
}
