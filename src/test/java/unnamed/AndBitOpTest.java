package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The operation compares two bit sets word by word: "changed" stays true while they are equal. */
class AndBitOpTest {

    @Test
    void wordsEqualUnderTheMaskKeepTheSetsEqualAndOneMaskedDifferenceEndsIt() {
        AndBitOp op = new AndBitOp();
        assertThrows(NullPointerException.class, () -> op.validate(null));
        // A null page throws; a fresh page returns false and leaves changed true.
        assertFalse(op.validate(new PageData(64)));
        assertTrue(op.changed, "equal until a difference is seen");

        long[] a = {0b1010L};
        long[] b = {0b1011L};
        // bit 0 differs but lies outside the mask
        assertFalse(op.updateWord(0, 0, a, b, 0b1110L), "the word is not zero");
        assertTrue(op.changed);
        // Bit 0 is now inside the mask, and 0b1010 and 0b1011 differ there.
        op.updateWord(0, 0, a, b, 0b0001L);
        assertFalse(op.changed);
        // a later equal word does not make the sets equal again
        op.updateWord(0, 0, a, a.clone(), -1L);
        assertFalse(op.changed);
        assertArrayEquals(new long[] {0b1010L}, a, "comparing changes nothing");

        op.validate(new PageData(64));
        assertTrue(op.updateWord(0, 0, new long[] {0L}, new long[] {0L}, -1L), "a zero word is reported");
    }

    @Test
    void aRangeComparesWholeWordsFromStartToEnd() {
        AndBitOp op = new AndBitOp();
        op.validate(new PageData(256));
        long[] a = {7L, 0L, 5L, 1L};
        long[] b = {8L, 0L, 5L, 2L};
        // words 1 and 2 only: equal, but word 2 is not zero
        assertFalse(op.updateRange(0, 1, 3, a, b));
        assertTrue(op.changed);
        // The end index is exclusive, so (1, 2) covers word 1 alone.
        assertTrue(op.updateRange(0, 1, 2, a, b), "word 1 alone is all zero");
        // Words 2 and 3: 5 equals 5, but 1 and 2 differ.
        op.updateRange(0, 2, 4, a, b);
        assertFalse(op.changed, "word 3 differs");
    }
}
