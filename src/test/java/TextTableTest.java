import static org.junit.Assert.*;

import org.junit.Test;

/** TextTable's parsing rules (format: /work/shared/talk.md §2.2), on src/test/resources/TextTableTest.txt. */
public class TextTableTest {

    @Test
    public void parsingRules() {
        TextTable t = new TextTable("/TextTableTest.txt");
        assertEquals("1", t.getText("first"));               // BOM before the first key skipped
        assertEquals("", t.getText("# note"));               // comment line, even with '='
        assertEquals("a=b=c", t.getText("spaced key"));      // key trimmed, cut at the first '='; value trimmed
        assertEquals(42, t.getInt("num"));
        assertEquals("ab", t.getText("cr"));                 // CR removed
        assertEquals(0, t.getInt("bad"));                    // not a number
        assertEquals("", t.getText("no equals here"));
        // Absent keys read as "" and 0, the same results as the comment, bad-number and no-'='
        // lines above, so these checks cannot tell those cases apart.
        assertEquals("", t.getText("missing"));
        assertEquals(0, t.getInt("missing"));
    }
}
