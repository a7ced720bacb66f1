import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Battles on real battle maps, started as TileMap starts them; the methods share one game in name order.
 *  Its helpers also serve BattleStoryTest. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

    /** Ends an open talk (or first opens story talk id, as an NPC does) by turning its pages. */
    static void talk(int id) {
        // Id 0 only closes a talk already open, such as talk 1 after a new game.
        if (id != 0) TalkScene.startTalk(id);
        Emu.endTalk();
    }

    /** New game, then out of the village onto the world map and into the sand map (3), as the exits do. */
    static void newGameOnSand() {
        Emu.newGame();
        talk(0);
        SceneTransition.startTransition(9, 2, 8, 1);        // village exit: onto the world map
        Emu.waitScreen(8, 30000);
        SceneTransition.startTransition(8, 1, 9, 3);        // world map: into the sand map
        Emu.waitScreen(9, 30000);
        assertEquals(3, MainCanvas.tileMap.mapId);
    }

    /** The random battle as TileMap.checkBattleTrigger starts it; FIRE closes the start prompt. */
    static void battle() {
        SceneTransition.startTransition(9, MainCanvas.tileMap.mapId, 6, 0);
        Emu.waitScreen(6, 30000);
        // Battle state 1 is the start prompt; 2 is the running battle.
        assertEquals(1, BattleScreen.battleState);
        Emu.key(Emu.FIRE);
        assertEquals(2, BattleScreen.battleState);
    }

    /** Fills the hero's turn gauge and waits for the order menu; false if the battle ended first. */
    static boolean menu() {
        Emu.waitFor("order menu", () -> {
            // Refilling the timer on every poll makes the hero's turn come at once.
            if (BattleScene.battleState == 1) BattleScene.turnTimer = BattleScene.turnLimit;
            // BattleScene state 8 is the order menu; any BattleScreen state but 2 means the battle
            // is over.
            return BattleScene.battleState == 8 || BattleScreen.battleState != 2;
        }, 30000);
        return BattleScreen.battleState == 2;
    }

    /** On the order menu: picks item 0 attack, 1 skill, 2 catch, 3 pet orders, 4 escape. */
    static void order(int item) {
        assertTrue(menu());
        // DOWN presses from the current cursor, counting on the five items to wrap: from 3 to item
        // 1 takes (1 - 3 + 5) % 5 = 3 presses.
        Emu.keys(Emu.DOWN, (item - BattleScene.menuIndex + 5) % 5);
        Emu.key(Emu.FIRE);
    }

    /** Attacks the first living enemy and waits until the hero is back in place. */
    static void attack() {
        order(0);
        // The second FIRE confirms the first living enemy as target.
        Emu.key(Emu.FIRE);
        // Also stops when the attack ends the battle.
        Emu.waitFor("attack over", () -> BattleScene.battleState == 1 || BattleScreen.battleState != 2, 30000);
    }

    /** Leaves a running battle by escaping, then starts a new one with every roll fixed to r. */
    static void freshBattle(int r) throws Exception {
        // Screen 6 is a battle.
        if (MainCanvas.screenState == 6) {
            order(4);
            Emu.key(Emu.FIRE);
            Emu.waitScreen(9, 30000);
        }
        // Rolls are fixed before the battle starts, so the enemies drawn for it follow r as well.
        Emu.fixRandom(r);
        battle();
    }

    /** Waits for the won battle, then FIRE through experience; returns with the drop roll next. */
    static void winAndCollect() {
        Emu.waitFor("win", () -> BattleScreen.battleState == 3, 30000);
        Emu.key(Emu.FIRE);
        assertEquals(4, BattleScreen.battleState);
    }

    static int bagCount() {
        int n = 0;
        // An item of type 0 is an empty slot.
        for (int i = 0; i < BattleScene.bagItems.length; i++) if (BattleScene.bagItems[i].type != 0) n++;
        return n;
    }

    @Test
    public void a_winByAttackGivesExpLevelUpAndDrop() throws Exception {
        newGameOnSand();
        Emu.fixRandom(0);                                              // one level-1 enemy; hits, criticals and drops all land
        BattleScene.exp = 1;                           // one point short of level 2 (needs 1 * 1 * 2)
        int points = BattleScene.statPoints, bag = bagCount();
        battle();
        assertEquals(1, BattleScreen.unitCount);
        while (menu()) attack();
        Emu.waitFor("win", () -> BattleScreen.battleState == 3, 20000);
        BattleScene.hp = 1;                                  // hurt: a level-up heals
        Emu.key(Emu.FIRE);                                   // experience
        assertEquals(4, BattleScreen.battleState);
        assertEquals(2, BattleScene.level);
        // The 2 points level 2 needs are used up by the level-up, leaving 0.
        assertEquals(0, BattleScene.exp);
        assertEquals(points + 5, BattleScene.statPoints);
        // A level-up fills HP to max plus bonus.
        assertEquals(BattleScene.maxHp + BattleScene.hpBonus, BattleScene.hp);
        Emu.key(Emu.FIRE);                                   // drop roll hits: an item into the bag
        assertEquals(5, BattleScreen.battleState);
        assertEquals(bag + 1, bagCount());
        Emu.key(Emu.FIRE);
        Emu.waitScreen(9, 30000);
        assertEquals(3, MainCanvas.tileMap.mapId);
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void b_damageCriticalMissAndCombos() throws Exception {
        Emu.fixRandom(50);                                             // every roll 50: hits, no critical
        battle();
        BattleUnit foe = BattleScreen.units[0];
        foe.hp = foe.maxHp = 500;
        // Defence 7 below attack plus bonus makes each plain hit take 7: 500 to 493.
        foe.physDefense = BattleScene.attack + BattleScene.attackBonus - 7;
        order(0);
        Emu.key(Emu.FIRE);
        Emu.waitFor("combo prompt", () -> BattleScene.battleState == 22, 20000);
        BattleScene.waitTimer = 40;                          // hold the prompt while the keys go in
        assertEquals(493, foe.hp);                           // attack less defence
        assertFalse(BattleScene.criticalHit);
        assertEquals(20, BattleScene.attackType);            // roll 50 asks for DOWN
        Emu.key(Emu.UP);                                     // another direction: nothing
        assertEquals(22, BattleScene.battleState);
        assertEquals(0, BattleScreen.comboCount);
        Emu.key(Emu.DOWN);
        assertEquals(1, BattleScreen.comboCount);
        Emu.waitFor("back", () -> BattleScene.battleState == 1, 20000);
        // The combo hit takes another 7: 493 to 486.
        assertEquals(486, foe.hp);                           // the combo struck again
        assertEquals(0, BattleScreen.comboCount);
        assertEquals(1, BattleScreen.dropRateBonus);         // best combo kept for the drop roll

        Emu.fixRandom(0);                                              // roll 0: below the critical rate too
        attack();
        // A critical doubles the 7 to 14: 486 to 472.
        assertEquals(472, foe.hp);                           // doubled
        assertTrue(BattleScene.criticalHit);
        Emu.fixRandom(99);                                             // roll 99: above the hit rate, a miss
        attack();
        assertEquals(472, foe.hp);
        Emu.fixRandom(50);
        // Defence 3 above attack would leave less than nothing; the hit still takes 1.
        foe.physDefense = BattleScene.attack + BattleScene.attackBonus + 3;
        attack();
        assertEquals(471, foe.hp);                           // never less than 1
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void c_escapeWorksButNotOnBossMap() throws Exception {
        if (MainCanvas.screenState == 6) {
            order(4);                                        // escape from the battle left by b
            assertEquals(7, BattleScreen.battleState);
            Emu.key(Emu.FIRE);
            Emu.waitScreen(9, 30000);
            assertEquals(3, MainCanvas.tileMap.mapId);
        }
        talk(5);                                             // the pet joins (story 5: saveFlag 6), as before any boss
        Emu.fixRandom(0);
        // The hall (15) is entered as from the cave (14), with the pet already joined.
        SceneTransition.startTransitionWithExtra(9, 14, 9, 15, 7);   // the cave's exit into the boss hall
        Emu.waitScreen(9, 30000);
        assertEquals(15, MainCanvas.tileMap.mapId);
        battle();                                            // as talk -12/-14 starts it
        assertEquals(8, BattleScreen.units[0].typeIndex);    // the snake boss
        order(4);
        assertEquals(8, BattleScene.battleState);            // escape refused
        assertEquals(2, BattleScreen.battleState);
        // After the refusal the cursor still sits on escape (4); two UPs reach catch (2).
        Emu.keys(Emu.UP, 2);
        Emu.key(Emu.FIRE);
        assertEquals(8, BattleScene.battleState);            // catch refused too
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void d_defeatOffersRebirthThenMenu() throws Exception {
        assertEquals(15, MainCanvas.tileMap.mapId);
        BattleScene.hp = 1;
        BattleState.hp = 1;                                  // hero and pet both must fall
        BattleState.mp = 0;
        Emu.waitFor("lost", () -> {                          // the boss's gauge filled: it strikes at once
            // Filling the boss's gauge while it waits makes it strike at once.
            if (BattleScreen.units[0].state == 1) BattleScreen.units[0].gaugeTarget = BattleScreen.units[0].gaugeMax;
            // The hero's own turns are spent on attacks so the fight keeps moving.
            if (BattleScene.battleState == 8) {
                order(0);
                Emu.key(Emu.FIRE);
            }
            // BattleScreen state 6 is the lost battle.
            return BattleScreen.battleState == 6;
        }, 60000);
        assertEquals(0, BattleScene.hp);
        assertEquals(0, BattleState.hp);
        Emu.key(Emu.FIRE);
        assertEquals(8, BattleScreen.battleState);
        assertEquals(11, PurchaseScreen.state);              // rebirth offer
        assertEquals(12, PurchaseScreen.lineHeight);         // its lines are apart, though the shop never opened
        Emu.key(Emu.SOFT_LEFT);                              // buy: the billing answers unpaid
        Emu.waitFor("refused", () -> PurchaseScreen.suite7Step == 3, 20000);
        assertEquals(0, BattleScene.hp);
        // The first SOFT_RIGHT closes the refusal, back to step 0; the second turns down the
        // rebirth and goes to the main menu.
        Emu.key(Emu.SOFT_RIGHT);
        assertEquals(0, PurchaseScreen.suite7Step);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitScreen(2, 30000);
        assertTrue(Emu.errors.isEmpty());
    }
}
