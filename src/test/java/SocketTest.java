import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Socketing stones and runes into equipment (SocketScreen, opened by the smith's talk); one game, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocketTest {

    private static int get(String name) {
        return Emu.field(SocketScreen.class, name);
    }

    private static void cursor(String name, int value) {
        // At most 40 presses, so a value the cursor can't reach fails on the assert instead of
        // looping.
        for (int i = 0; i < 40 && get(name) != value; i++) Emu.key(get(name) > value ? Emu.UP : Emu.DOWN);
        assertEquals(value, get(name));
    }

    private static Equipment item(int slot, int type, int extraIndex) {
        Equipment e = new Equipment();
        e.init((byte) type, 1, extraIndex);
        BattleScene.bagItems[slot] = e;
        return e;
    }

    /** The smith's talk (npc type 4 on map 2) ends by opening the socket screen. */
    private static void talkToSmith() {
        // Any running talk is ended first so the smith's talk starts on the map.
        Emu.endTalk();
        TalkScene.startTalk(-6);
        Emu.endTalk();
        Emu.waitScreen(10, 20000);
        assertEquals(0, get("mode"));
    }

    /** Picks the socketed item and the equipment; expects the given mode (2 cover, 3 adjust, 6 straight in). */
    private static void pick(int stone, int target, int expectedMode) {
        cursor("selectedIndex", stone);
        Emu.key(Emu.FIRE);
        assertEquals(1, get("mode"));
        cursor("targetIndex", target);
        Emu.key(Emu.FIRE);
        assertEquals(expectedMode, get("mode"));
    }

    /** In mode 6 the two items slide together, the shining plays, then the result is shown. */
    private static void shine() {
        assertEquals(6, get("mode"));
        // The wait also stops on mode 4 so it can't hang if the result shows first. The assert
        // then proves the shining was reached.
        Emu.waitFor("shining", () -> SocketScreen.animation.currentAnim == 0 || get("mode") == 4, 20000);
        assertEquals(0, SocketScreen.animation.currentAnim);
        Emu.waitFor("result", () -> get("mode") == 4, 20000);
        Emu.key(Emu.FIRE);
        assertEquals(5, get("mode"));                        // continue / end
    }

    private static void end() {
        cursor("subIndex", 1);
        Emu.key(Emu.FIRE);
        Emu.waitScreen(9, 20000);
    }

    @Test
    public void a_socketStoneAndRune() {
        Emu.newGame();
        Equipment stone = item(1, 8, 0), rune = item(2, 12, 0), sword = item(3, 1, 0);
        // The stone's value goes into stats[5] and the rune's into stats[9]. They are kept to
        // compare after socketing.
        byte s = stone.stats[5], r = rune.stats[9];
        talkToSmith();
        cursor("selectedIndex", 3);
        Emu.key(Emu.FIRE);                                   // a sword is not a stone
        assertEquals(0, get("mode"));
        cursor("selectedIndex", 1);
        Emu.key(Emu.FIRE);
        cursor("targetIndex", 2);
        Emu.key(Emu.FIRE);                                   // a rune is not equipment
        assertEquals(1, get("mode"));
        cursor("targetIndex", 3);
        Emu.key(Emu.FIRE);
        shine();
        assertEquals(s, sword.stats[5]);
        // Bag slot 1 now reads type 0.
        assertEquals(0, BattleScene.bagItems[1].type);   // the stone is used up

        cursor("subIndex", 0);                               // continue: the rune
        Emu.key(Emu.FIRE);
        assertEquals(0, get("mode"));
        pick(2, 3, 6);
        shine();
        assertEquals(r, sword.stats[9]);
        assertEquals(s, sword.stats[5]);
        assertEquals(0, BattleScene.bagItems[2].type);
        end();
        assertTrue(Emu.errors.isEmpty());
    }

    @Test
    public void b_coverAndAdjust() {
        // This relies on a_socketStoneAndRune leaving the sword in bag slot 3, holding a stone and
        // the rune.
        Equipment sword = BattleScene.bagItems[3];
        byte r = sword.stats[9];
        Equipment stone = item(1, 8, 0), other = item(2, 9, 0), again = item(5, 9, 0);
        // extraIndex 1 puts an extra stat in slot 5. That stat is not a socket, so a stone can
        // still go straight in.
        Equipment extra = item(4, 1, 1);                     // extra stat in slot 5, not a socket
        assertEquals(5, extra.extraSlot);
        byte e = extra.stats[5];
        talkToSmith();

        pick(1, 3, 2);                                       // same kind already there: cover?
        byte old = sword.stats[5];
        cursor("coverIndex", 1);
        Emu.key(Emu.FIRE);                                   // no: back to the equipment list
        assertEquals(1, get("mode"));
        assertEquals(old, sword.stats[5]);
        // Choosing the same equipment again brings the cover question back.
        Emu.key(Emu.FIRE);
        assertEquals(2, get("mode"));
        cursor("coverIndex", 0);
        Emu.key(Emu.FIRE);
        shine();
        assertEquals(stone.stats[5], sword.stats[5]);
        assertEquals(r, sword.stats[9]);

        cursor("subIndex", 0);
        Emu.key(Emu.FIRE);
        pick(2, 3, 3);                                       // another stone kind: adjust (one stone only)
        cursor("adjustIndex", 0);
        Emu.key(Emu.FIRE);
        shine();
        // Adjusting swaps the kind: stats[5] is cleared and stats[6] takes the new stone.
        assertEquals(0, sword.stats[5]);
        assertEquals(other.stats[6], sword.stats[6]);
        assertEquals(r, sword.stats[9]);                     // the rune stays

        cursor("subIndex", 0);
        Emu.key(Emu.FIRE);
        pick(5, 4, 6);                                       // the extra stat does not count as a stone
        shine();
        // The extra stat in slot 5 is left as it was.
        assertEquals(e, extra.stats[5]);
        assertEquals(again.stats[6], extra.stats[6]);
        end();
        assertTrue(Emu.errors.isEmpty());
    }
}
