/*
 * Checks LongBitSet's clearing operation: updateWord removes the masked bits from one word, and
 * updateRange zeroes a run of words; each returns true when the words it touched are left with no
 * set bits.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The operation clears bits: the masked bits of a word, or every word of a range. */
class LongBitSetTest {

    @Test
    void aWordLosesTheMaskedBitsAndReportsWhenNoneAreLeft() {
        LongBitSet op = new LongBitSet();
        long[] words = {0L, 0b1111L};
        // 0b1111 with bits 0b0101 cleared leaves 0b1010, which is non-zero, so false; the second
        // argument selects word 1 and word 0 stays untouched.
        assertFalse(op.updateWord(0, 1, words, null, 0b0101L));
        assertArrayEquals(new long[] {0L, 0b1010L}, words);
        assertTrue(op.updateWord(0, 1, words, null, 0b1010L));
        assertArrayEquals(new long[] {0L, 0L}, words);
    }

    @Test
    void aRangeClearsTheWordsFromStartUpToEnd() {
        LongBitSet op = new LongBitSet();
        long[] words = {1L, 2L, 3L, 4L};
        // Start 1 is inclusive and end 3 exclusive, so words 1 and 2 are zeroed while words 0 and
        // 3 keep 1 and 4.
        assertTrue(op.updateRange(0, 1, 3, words, null));
        assertArrayEquals(new long[] {1L, 0L, 0L, 4L}, words);
    }
}
