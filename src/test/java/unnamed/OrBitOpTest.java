package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The operation asks whether two bit sets share a set bit: "changed" turns true on the first shared bit. */
class OrBitOpTest {

    @Test
    void onlyASharedBitInsideTheMaskCounts() {
        OrBitOp op = new OrBitOp();
        // validate throws NullPointerException on null; given a page it clears changed, so each
        // question starts false.
        assertThrows(NullPointerException.class, () -> op.validate(null));
        op.validate(new PageData(64));
        assertFalse(op.changed);

        long[] a = {0b0110L};
        long[] b = {0b0011L};
        // the sets share bit 1 only
        assertFalse(op.updateWord(0, 0, a, b, 0b1000L));
        assertFalse(op.changed, "the shared bit is outside the mask");
        assertFalse(op.updateWord(0, 0, a, new long[] {0b1001L}, -1L));
        assertFalse(op.changed, "no common bit");
        // The mask 0b0010 keeps the shared bit 1, so changed turns true.
        op.updateWord(0, 0, a, b, 0b0010L);
        assertTrue(op.changed);
        // The return value says whether a's word is zero, not whether a bit is shared; changed is
        // never reset here.
        assertTrue(op.updateWord(0, 0, new long[] {0L}, b, -1L), "a zero word is reported");
        assertTrue(op.changed, "once shared, stays shared");
    }

    @Test
    void aRangeLooksForACommonBitInEveryWordBetweenStartAndEnd() {
        OrBitOp op = new OrBitOp();
        op.validate(new PageData(256));
        long[] a = {1L, 0L, 4L, 8L};
        long[] b = {1L, 3L, 3L, 8L};
        // words 1 and 2 have nothing in common; word 2 of a is not zero
        assertFalse(op.updateRange(0, 1, 3, a, b));
        assertFalse(op.changed);
        // The result is true only when every word of a in the range is zero, and the end is
        // exclusive, so 1..2 checks word 1 alone.
        assertTrue(op.updateRange(0, 1, 2, a, b), "word 1 of a alone is zero");
        // Word 3 (8 & 8) is reached only because the end 4 is exclusive; the 1..3 call above
        // stopped before it.
        op.updateRange(0, 2, 4, a, b);
        assertTrue(op.changed, "word 3 is shared");
        op.validate(new PageData(256));
        assertFalse(op.changed, "validate starts a new question");
    }
}
