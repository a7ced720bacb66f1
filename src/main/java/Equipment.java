/*
 * Models one equipment item with fourteen byte stats and rolls it at random. init picks a level
 * and type, takes the display name from the text table, and rolls stats inside a window that
 * slides up the allowed range as the level rises. It may then add one extra stat and colour every
 * stat through refreshColors. save and load move type, extra slot, level and the fourteen stats as
 * seventeen bytes. load rebuilds the tier, names and colours from those bytes, since they are
 * never stored.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Equipment {

    /**
     * 0 marks an empty item; 1..7 get names by tier, 8..16 carry one stat in slot type - 3, and 17
     * uses the whole notebook name.
     */
    public byte type;
    /**
     * Indexed by type - 1 to build text keys, so type 2 reads axe.name.
     */
    public static final String[] itemNames = new String[]{"sword", "axe", "hammer", "robe", "armor", "shoe", "boot", "stone", "stone", "stone", "stone", "word", "word", "word", "word", "word", "notebook"};
    /**
     * Stat slot of the extra stat, in 5..13; 0 means none.
     */
    public byte extraSlot;
    public byte level;
    public byte tier;
    public String name;
    public String extraName;
    public byte[] stats = new byte[14];
    /**
     * Minimum and maximum for each stat slot; slot 4 is stored negated for types 1..3.
     */
    public static final byte[][] statRanges = new byte[][]{{10, 125}, {5, 75}, {10, 125}, {5, 75}, {10, 50}, {10, 125}, {5, 75}, {10, 125}, {5, 75}, {25, 127}, {25, 127}, {10, 50}, {4, 40}, {2, 20}, {0, 0}};
    /**
     * Colour for each slot, set by refreshColors; 15888649 marks the extra stat.
     */
    public int[] colors = new int[14];

    public void reset() {
        init((byte) 0, 0, 15);
    }

    public void init(byte itemType, int requestedLevel, int index) {
        int itemLevel;
        if (requestedLevel == 0) {
            // When no level is requested, it is rolled between columns 3 and 4 of the current
            // map's tileActions row.
            level = (byte) MainCanvas.randomInt(TileMap.tileActions[MainCanvas.tileMap.mapId][3], TileMap.tileActions[MainCanvas.tileMap.mapId][4]);
            itemLevel = level;
        } else {
            level = (byte) requestedLevel;
            itemLevel = requestedLevel;
        }

        // Tiers group levels in threes: levels 1..3 give tier 1, 4..6 tier 2, and level 15 tier 5.
        tier = (byte) ((itemLevel - 1) / 3 + 1);
        if (itemType == 0) {
            // drop_Stone works as a percentage: a roll of randomInt(0, 99) below it yields a stone
            // or word type 8..16, otherwise gear 1..7.
            if (MainCanvas.randomInt(0, 99) < MainCanvas.textTableC.getInt("ballance.drop_Stone")) {
                type = (byte) MainCanvas.randomInt(8, 16);
                itemType = type;
            } else {
                type = (byte) MainCanvas.randomInt(1, 7);
                itemType = type;
            }
        } else {
            type = itemType;
        }

        if (itemType <= 7) {
            // Each gear name entry holds three characters per tier, so level 7 reads characters 6
            // to 8.
            name = MainCanvas.textTable.getText(itemNames[itemType - 1] + ".name").substring((itemLevel - 1) / 3 * 3, (itemLevel - 1) / 3 * 3 + 3);
        } else if (itemType <= 11) {
            // Stones 8..11 and words 12..16 take three characters per type from a shared entry, so
            // type 9 reads characters 3 to 5 of stone.name.
            name = MainCanvas.textTable.getText(itemNames[itemType - 1] + ".name").substring((itemType - 8) * 3, (itemType - 8) * 3 + 3);
        } else if (itemType <= 16) {
            name = MainCanvas.textTable.getText(itemNames[itemType - 1] + ".name").substring((itemType - 12) * 3, (itemType - 12) * 3 + 3);
        } else {
            name = MainCanvas.textTable.getText(itemNames[itemType - 1] + ".name");
        }

        // Roll each stat within its range scaled to the item level
        int low;
        int high;
        int low2;
        int high2;
        switch (itemType) {
            case 1:
                // Level window: low rises and high falls by about (max - min)/15 per level. For
                // slot 0 (10..125) at level 4, low = 10 + 115*3/15 = 33 and high = 125 - 115*11/15
                // = 41; level 15 gives 117..125.
                low = statRanges[0][0] + (statRanges[0][1] - statRanges[0][0]) * (itemLevel - 1) / 15;
                high = statRanges[0][1] - (statRanges[0][1] - statRanges[0][0]) * (15 - itemLevel) / 15;
                // Type 1 takes slot 0 from the lower third of the window and slot 2 from the upper
                // third; type 2 uses the middle thirds and type 3 the opposite split.
                stats[0] = (byte) MainCanvas.randomInt(low, high - (high - low) * 2 / 3);
                low2 = statRanges[2][0] + (statRanges[2][1] - statRanges[2][0]) * (itemLevel - 1) / 15;
                high2 = statRanges[2][1] - (statRanges[2][1] - statRanges[2][0]) * (15 - itemLevel) / 15;
                stats[2] = (byte) MainCanvas.randomInt(low2 + (high2 - low2) * 2 / 3, high2);
                low = statRanges[4][0];
                high = statRanges[4][1] - (statRanges[4][1] - statRanges[4][0]) * 2 / 3;
                // Slot 4 comes from the low third of its full range and falls as level rises:
                // level 1 rolls between 23 and 24, level 15 between 10 and 11, and the result is
                // stored negated.
                stats[4] = (byte) (0 - MainCanvas.randomInt(low + (high - low) * (15 - itemLevel) / 15, high - (high - low) * (itemLevel - 1) / 15));
                break;
            case 2:
                low = statRanges[0][0] + (statRanges[0][1] - statRanges[0][0]) * (itemLevel - 1) / 15;
                high = statRanges[0][1] - (statRanges[0][1] - statRanges[0][0]) * (15 - itemLevel) / 15;
                stats[0] = (byte) MainCanvas.randomInt(low + (high - low) / 3, high - (high - low) / 3);
                low2 = statRanges[2][0] + (statRanges[2][1] - statRanges[2][0]) * (itemLevel - 1) / 15;
                high2 = statRanges[2][1] - (statRanges[2][1] - statRanges[2][0]) * (15 - itemLevel) / 15;
                stats[2] = (byte) MainCanvas.randomInt(low2 + (high2 - low2) / 3, high2 - (high2 - low2) / 3);
                low2 = statRanges[4][0] + (statRanges[4][1] - statRanges[4][0]) / 3;
                high2 = statRanges[4][1] - (statRanges[4][1] - statRanges[4][0]) / 3;
                stats[4] = (byte) (0 - MainCanvas.randomInt(low2 + (high2 - low2) * (15 - itemLevel) / 15, high2 - (high2 - low2) * (itemLevel - 1) / 15));
                break;
            case 3:
                low = statRanges[0][0] + (statRanges[0][1] - statRanges[0][0]) * (itemLevel - 1) / 15;
                high = statRanges[0][1] - (statRanges[0][1] - statRanges[0][0]) * (15 - itemLevel) / 15;
                stats[0] = (byte) MainCanvas.randomInt(low + (high - low) * 2 / 3, high);
                low2 = statRanges[2][0] + (statRanges[2][1] - statRanges[2][0]) * (itemLevel - 1) / 15;
                high2 = statRanges[2][1] - (statRanges[2][1] - statRanges[2][0]) * (15 - itemLevel) / 15;
                stats[2] = (byte) MainCanvas.randomInt(low2, high2 - (high2 - low2) * 2 / 3);
                // Type 3 draws its slot 4 from the upper third of the range, the largest of the
                // three gear penalties.
                low = statRanges[4][0] + (statRanges[4][1] - statRanges[4][0]) * 2 / 3;
                high = statRanges[4][1];
                stats[4] = (byte) (0 - MainCanvas.randomInt(low + (high - low) * (15 - itemLevel) / 15, high - (high - low) * (itemLevel - 1) / 15));
                break;
            case 4:
                low = statRanges[1][0] + (statRanges[1][1] - statRanges[1][0]) * (itemLevel - 1) / 15;
                high = statRanges[1][1] - (statRanges[1][1] - statRanges[1][0]) * (15 - itemLevel) / 15;
                // Types 4..7 roll slots 1 and 3 instead; type 4 takes the lower half for slot 1
                // and the upper half for slot 3, and type 5 the reverse.
                stats[1] = (byte) MainCanvas.randomInt(low, high - (high - low) * 1 / 2);
                low2 = statRanges[3][0] + (statRanges[3][1] - statRanges[3][0]) * (itemLevel - 1) / 15;
                high2 = statRanges[3][1] - (statRanges[3][1] - statRanges[3][0]) * (15 - itemLevel) / 15;
                stats[3] = (byte) MainCanvas.randomInt(low2 + (high2 - low2) * 1 / 2, high2);
                break;
            case 5:
                low = statRanges[1][0] + (statRanges[1][1] - statRanges[1][0]) * (itemLevel - 1) / 15;
                high = statRanges[1][1] - (statRanges[1][1] - statRanges[1][0]) * (15 - itemLevel) / 15;
                stats[1] = (byte) MainCanvas.randomInt(low + (high - low) * 1 / 2, high);
                low2 = statRanges[3][0] + (statRanges[3][1] - statRanges[3][0]) * (itemLevel - 1) / 15;
                high2 = statRanges[3][1] - (statRanges[3][1] - statRanges[3][0]) * (15 - itemLevel) / 15;
                stats[3] = (byte) MainCanvas.randomInt(low2, high2 - (high2 - low2) * 1 / 2);
                break;
            case 6:
                low = statRanges[1][0] + (statRanges[1][1] - statRanges[1][0]) * (itemLevel - 1) / 15;
                high = statRanges[1][1] - (statRanges[1][1] - statRanges[1][0]) * (15 - itemLevel) / 15;
                stats[1] = (byte) MainCanvas.randomInt(low, high - (high - low) * 3 / 4);
                low2 = statRanges[3][0] + (statRanges[3][1] - statRanges[3][0]) * (itemLevel - 1) / 15;
                high2 = statRanges[3][1] - (statRanges[3][1] - statRanges[3][0]) * (15 - itemLevel) / 15;
                stats[3] = (byte) MainCanvas.randomInt(low2, high2 - (high2 - low2) * 3 / 4);
                low2 = statRanges[4][0] + (statRanges[4][1] - statRanges[4][0]) * 1 / 4;
                high2 = statRanges[4][0] + (statRanges[4][1] - statRanges[4][0]) * 1 / 2;
                // Types 6 and 7 add slot 4 as a positive value from the second or first quarter of
                // its range, moving toward that quarter's low end as level rises: type 6 rolls
                // 29..30 at level 1 and 20..21 at level 15.
                stats[4] = (byte) MainCanvas.randomInt(low2 + (high2 - low2) * (15 - itemLevel) / 15, high2 - (high2 - low2) * (itemLevel - 1) / 15);
                break;
            case 7:
                low = statRanges[1][0] + (statRanges[1][1] - statRanges[1][0]) * (itemLevel - 1) / 15;
                high = statRanges[1][1] - (statRanges[1][1] - statRanges[1][0]) * (15 - itemLevel) / 15;
                stats[1] = (byte) MainCanvas.randomInt(low + (high - low) * 1 / 4, high - (high - low) * 1 / 2);
                low2 = statRanges[3][0] + (statRanges[3][1] - statRanges[3][0]) * (itemLevel - 1) / 15;
                high2 = statRanges[3][1] - (statRanges[3][1] - statRanges[3][0]) * (15 - itemLevel) / 15;
                stats[3] = (byte) MainCanvas.randomInt(low2 + (high2 - low2) * 1 / 4, high2 - (high2 - low2) * 1 / 2);
                low = statRanges[4][0];
                high = statRanges[4][0] + (statRanges[4][1] - statRanges[4][0]) * 1 / 4;
                stats[4] = (byte) MainCanvas.randomInt(low + (high - low) * (15 - itemLevel) / 15, high - (high - low) * (itemLevel - 1) / 15);
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                // Stones and words roll one stat in slot type - 3 over the full level window, so
                // types 8..16 map to slots 5..13.
                low = statRanges[itemType - 3][0] + (statRanges[itemType - 3][1] - statRanges[itemType - 3][0]) * (itemLevel - 1) / 15;
                high = statRanges[itemType - 3][1] - (statRanges[itemType - 3][1] - statRanges[itemType - 3][0]) * (15 - itemLevel) / 15;
                stats[itemType - 3] = (byte) MainCanvas.randomInt(low, high);
        }

        if (itemType <= 7) {
            int extra;
            // Index 15, as passed by reset, rolls randomInt(5, 45), so an extra stat appears only
            // when the roll lands in 5..13; any other index maps directly, with index 1 giving
            // slot 5.
            if (index == 15) {
                extra = MainCanvas.randomInt(5, 45);
            } else {
                extra = index + 4;
            }

            // Only slots 5..13 take an extra stat
            if (extra > 4 && extra < 14) {
                extraSlot = (byte) extra;
                low2 = statRanges[extra][0] + (statRanges[extra][1] - statRanges[extra][0]) * (itemLevel - 1) / 15;
                high2 = statRanges[extra][1] - (statRanges[extra][1] - statRanges[extra][0]) * (15 - itemLevel) / 15;
                stats[extra] = (byte) MainCanvas.randomInt(low2, high2);
                colors[extra] = 15888649;
                // The extra name takes two characters per slot: slot 5 reads characters 0 and 1,
                // slot 7 characters 4 and 5.
                extraName = MainCanvas.textTable.getText("extra.name").substring((extra - 5) * 2, (extra - 4) * 2);
            }
        }

        refreshColors();
    }

    // Colours each stat by where it falls within the range for the item level
    public void refreshColors() {
        for (int i = 0; i < 14; ++i) {
            // The extra slot keeps its fixed colour; when extraSlot is 0 no slot is skipped, so
            // slot 0 is banded like the others.
            if (i != extraSlot || extraSlot == 0) {
                int low = statRanges[i][0] + (statRanges[i][1] - statRanges[i][0]) * (level - 1) / 15;
                int high = statRanges[i][1] - (statRanges[i][1] - statRanges[i][0]) * (15 - level) / 15;
                // Bands are fifths of the level window: for window 33..41 the limits are 34, 36,
                // 37 and 39, so a stat of 38 gets the fourth colour; negative stats always fall in
                // the first band.
                if (stats[i] <= low + (high - low) / 5) {
                    colors[i] = 16777215;
                } else if (stats[i] <= low + (high - low) * 2 / 5) {
                    colors[i] = 65526;
                } else if (stats[i] <= low + (high - low) * 3 / 5) {
                    colors[i] = 5984978;
                } else if (stats[i] <= low + (high - low) * 4 / 5) {
                    colors[i] = 3266055;
                } else {
                    colors[i] = 11010303;
                }
            } else {
                colors[i] = 15888649;
            }
        }

    }

    /**
     * Writes seventeen bytes in the order load reads them; an IOException is printed and leaves
     * the stream partly written.
     */
    public void save(DataOutputStream out) {
        try {
            out.writeByte(type);
            out.writeByte(extraSlot);
            out.writeByte(level);

            for (int i = 0; i < 14; ++i) {
                out.writeByte(stats[i]);
            }
        } catch (IOException e) {
            System.out.println(e);
        }

    }

    public void load(DataInputStream in) {
        try {
            type = in.readByte();
            extraSlot = in.readByte();
            level = in.readByte();

            for (int i = 0; i < 14; ++i) {
                stats[i] = in.readByte();
            }

            // Type 0 is an empty item, so only the raw bytes are kept and tier, names and colours
            // are left unchanged.
            if (type > 0) {
                tier = (byte) ((level - 1) / 3 + 1);
                if (type <= 7) {
                    name = MainCanvas.textTable.getText(itemNames[type - 1] + ".name").substring((level - 1) / 3 * 3, (level - 1) / 3 * 3 + 3);
                } else if (type <= 11) {
                    name = MainCanvas.textTable.getText(itemNames[type - 1] + ".name").substring((type - 8) * 3, (type - 8) * 3 + 3);
                } else if (type <= 16) {
                    name = MainCanvas.textTable.getText(itemNames[type - 1] + ".name").substring((type - 12) * 3, (type - 12) * 3 + 3);
                } else {
                    name = MainCanvas.textTable.getText(itemNames[type - 1] + ".name");
                }

                if (extraSlot != 0) {
                    extraName = MainCanvas.textTable.getText("extra.name").substring((extraSlot - 5) * 2, (extraSlot - 4) * 2);
                }

                refreshColors();
            }
        } catch (IOException e) {
            System.out.println(e);
        } catch (Exception e) {
            System.out.println(e);
        }

    }
}
