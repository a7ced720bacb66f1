import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Battles once the story has opened the pet (saveFlag 6) and skills (10), up to the final boss; one game, name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleStoryTest {

    @Test
    public void a_skillsCastAndCostMp() throws Exception {
        // The tests after this one go on from the game this one leaves.
        BattleTest.newGameOnSand();
        BattleTest.talk(5);                                  // the pet joins (saveFlag 6)
        BattleTest.talk(9);                                  // skills open (saveFlag 10)
        assertEquals(10, MainCanvas.saveFlag);
        BattleScene.level = 3;                               // heal (skill 0) opens at 3, the next at 5
        Emu.fixRandom(0);
        BattleTest.battle();
        // Item 1 opens the skill list, battle state 9.
        BattleTest.order(1);
        assertEquals(9, BattleScene.battleState);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);                                   // skill 1 not open at level 3
        assertEquals(9, BattleScene.battleState);
        // Back up to heal, skill 0.
        Emu.key(Emu.UP);
        int mp = BattleScene.mp;
        BattleScene.mp = 4;                                  // heal costs 5
        Emu.key(Emu.FIRE);
        assertEquals(9, BattleScene.battleState);
        // With the real MP back, the same FIRE goes on to the target choice.
        BattleScene.mp = mp;
        Emu.key(Emu.FIRE);
        assertEquals(11, BattleScene.battleState);           // on whom: the hero first
        assertEquals(-2, BattleScene.targetIndex);
        Emu.key(Emu.FIRE);
        Emu.waitFor("cast", () -> BattleScene.battleState == 1, 20000);
        // Heal costs 5, so MP drops by exactly that.
        assertEquals(mp - 5, BattleScene.mp);
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void b_petOrders() throws Exception {
        BattleTest.freshBattle(1);                           // two level-2 enemies
        BattleTest.order(3);
        assertEquals(14, BattleScene.battleState);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        assertEquals(1, BattleState.petOrder);                // order 1: strike the weakest
        // Makes enemy 0 by far the strongest, so the weakest is surely enemy 1.
        BattleScreen.units[0].hp = BattleScreen.units[0].maxHp = 500;
        BattleTest.order(0);
        Emu.key(Emu.FIRE);                                   // the hero strikes the strong one
        assertEquals(0, BattleScene.targetIndex);
        petActs();
        assertEquals(16, BattleState.phase);
        assertEquals(1, BattleState.targetIndex);            // not the hero's target: the weakest

        BattleTest.order(3);
        Emu.keys(Emu.DOWN, 2);
        Emu.key(Emu.FIRE);
        assertEquals(3, BattleState.petOrder);                // order 3: heal the hero below 75 %
        BattleState.mp = BattleState.maxMp;
        BattleTest.order(0);
        Emu.key(Emu.FIRE);
        // 70 % of full HP, under the 75 % line: a full 100 gives 70.
        BattleScene.hp = (BattleScene.maxHp + BattleScene.hpBonus) * 7 / 10;
        petActs();
        assertEquals(3, BattleState.phase);
        assertEquals(-2, BattleState.targetIndex);

        // The heal must play out before the next round is set up.
        Emu.waitFor("hero healed", () -> BattleState.phase == 1, 30000);
        BattleScene.hp = BattleScene.maxHp + BattleScene.hpBonus;
        BattleState.maxHp = 100;
        BattleState.hp = 40;                                 // the pet at exactly 40 %: heals itself
        BattleState.mp = BattleState.maxMp;
        BattleTest.order(0);
        Emu.key(Emu.FIRE);
        petActs();
        assertEquals(3, BattleState.phase);
        assertEquals(-1, BattleState.targetIndex);
        assertTrue(Emu.errors.isEmpty());
    }

    /** Once the hero is back in place, fills the pet's gauge and waits for its choice. */
    private static void petActs() {
        Emu.waitFor("hero back", () -> BattleScene.battleState == 1, 30000);
        // A full gauge makes the pet act at once instead of waiting its turn.
        BattleState.gaugeTicks = BattleState.gaugeMax;
        Emu.waitFor("pet acts", () -> BattleState.phase == 16 || BattleState.phase == 3, 30000);
    }

    @Test
    public void c_catchChanceAndFullCage() throws Exception {
        BattleTest.freshBattle(1);                           // two level-2 enemies
        BattleScene.level = 1;
        // Slots 0 to 3 taken.
        for (int i = 0; i < 4; i++) BattleState.capturedPets[i][0] = 1;
        BattleState.capturedPets[4][0] = 0;                    // one place left in the cage
        BattleUnit foe = BattleScreen.units[0];
        Emu.fixRandom(0);
        catchFirst();                                        // unhurt: fails even on the best roll
        assertEquals(0, BattleState.capturedPets[4][0]);
        assertTrue(foe.hp > 0);
        foe.maxHp = 100;
        foe.hp = 1;
        Emu.fixRandom(85);
        catchFirst();                                        // worn down, but a level above the hero
        assertEquals(0, BattleState.capturedPets[4][0]);
        // Roll 70 is low enough to catch the same worn-down foe.
        Emu.fixRandom(70);
        catchFirst();
        assertEquals(foe.typeIndex + 1, BattleState.capturedPets[4][0]);
        assertEquals(0, foe.hp);
        // The caught enemy must be gone before the cage-full check.
        Emu.waitFor("caught one gone", () -> foe.state == 7, 20000);
        BattleTest.order(2);
        assertEquals(23, BattleScene.battleState);           // cage full
        Emu.key(Emu.FIRE);
        assertEquals(8, BattleScene.battleState);
        assertTrue(Emu.errors.isEmpty());
    }

    private static void catchFirst() {
        BattleTest.order(2);
        assertEquals(13, BattleScene.battleState);
        assertEquals(0, BattleScene.targetIndex);
        Emu.key(Emu.FIRE);
        Emu.waitFor("catch over", () -> BattleScene.battleState == 1, 30000);
    }

    @Test
    public void d_levelStopsAtCapWithoutFlagG() throws Exception {
        MainCanvas.flagG = false;
        BattleScene.level = 10;
        BattleScene.exp = 199;                         // level 10 needs 10 * 10 * 2
        int points = BattleScene.statPoints;
        // With one HP the remaining enemy falls to a single attack.
        BattleScreen.units[1].hp = 1;                        // the enemy left from c
        Emu.fixRandom(0);
        while (BattleTest.menu()) BattleTest.attack();
        BattleTest.winAndCollect();
        // 201 passes the 200 needed for level 11, yet without flagG the level stays at 10 and no
        // points are given.
        assertEquals(10, BattleScene.level);
        assertEquals(points, BattleScene.statPoints);
        assertEquals(201, BattleScene.exp);            // 2 from the level-2 enemy, none from the caught one
        Emu.key(Emu.FIRE);                                   // drop roll (roll 0: an item) and back to the map
        Emu.key(Emu.FIRE);
        Emu.waitScreen(9, 30000);
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void z_finalBossWonRollsTheEndingThenMenu() throws Exception {
        SceneTransition.startTransitionWithExtra(9, 19, 9, 20, 6);   // the tower's top
        Emu.waitScreen(9, 30000);
        assertEquals(20, MainCanvas.tileMap.mapId);
        Emu.fixRandom(99);                                  // no drop
        BattleTest.battle();
        assertEquals(3, BattleScreen.unitCount);
        for (int i = 0; i < 3; i++) BattleScreen.units[i].hp = 0;   // the guardians beaten (winning by attack: BattleTest.a)
        MainCanvas.flagG = true;                             // level unlock bought: the cap is lifted
        BattleScene.level = 10;
        BattleScene.exp = 199;
        int points = BattleScene.statPoints;
        BattleTest.winAndCollect();
        // With the cap lifted, the same 199 exp now carries over to level 11 with its 5 points.
        assertEquals(11, BattleScene.level);
        assertEquals(points + 5, BattleScene.statPoints);
        Emu.key(Emu.FIRE);
        Emu.waitScreen(5, 30000);
        // RollScene.mode is private, so it is read by reflection.
        assertEquals(1, Emu.field(RollScene.class, "mode"));                  // the ending text
        Emu.key(Emu.FIRE);
        Emu.waitScreen(2, 30000);
        assertTrue(Emu.errors.isEmpty());
    }
}
