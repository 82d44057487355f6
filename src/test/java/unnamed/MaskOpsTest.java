/*
 * Checks MaskOps: updateWord fills one data word from the source word under a mask, and
 * updateRange copies whole source words over a range; each returns true only when the words
 * written are zero.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The operation copies bits of the source into the data words. */
class MaskOpsTest {

    @Test
    void aWordTakesTheSourceBitsUnderTheMask() {
        MaskOps op = new MaskOps();
        long[] data = {0b1001L, 5L};
        long[] source = {0b1111L, 6L};
        // Word 0 becomes source & mask = 0b1111 & 0b0110 = 0b0110, so bits 0 and 3 of 0b1001 are
        // not kept, and the result is non-zero.
        assertFalse(op.updateWord(0, 0, data, source, 0b0110L));
        assertArrayEquals(new long[] {0b0110L, 5L}, data);
        assertTrue(op.updateWord(0, 1, data, source, 0b0001L), "bit 0 of 6 is clear, so the word is zero");
        assertArrayEquals(new long[] {0b0110L, 0L}, data);
    }

    @Test
    void aRangeCopiesTheWordsFromStartUpToEnd() {
        MaskOps op = new MaskOps();
        long[] data = {9L, 9L, 9L, 9L};
        long[] source = {1L, 0L, 2L, 3L};
        // Range 1 to 3, end exclusive, writes 0 and 2 into words 1 and 2; because word 2 is
        // non-zero the result is false.
        assertFalse(op.updateRange(0, 1, 3, data, source));
        assertArrayEquals(new long[] {9L, 0L, 2L, 9L}, data, "words 1 and 2 only");
        assertTrue(op.updateRange(0, 1, 2, data, source), "word 1 copied is zero");
    }
}
