/*
 * Checks clearing on single words, limited by an affected-bits mask, and on word ranges whose end
 * is exclusive. Each call reports whether the words it touched are now all zero.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The operation clears the mask's bits from the data words. */
class ClearBitsOperationTest {

    @Test
    void aWordLosesTheMaskBitsInsideTheAffectedBits() {
        ClearBitsOperation op = new ClearBitsOperation();
        assertThrows(NullPointerException.class, () -> op.validate(null));
        long[] data = {0b1111L, 0b0100L};
        long[] mask = {0b0110L, 0b0100L};
        // 1111 with mask 0110 and affected bits 0011: only bit 1 is in both, so the word becomes
        // 1101, which is not empty.
        assertFalse(op.updateWord(0, 0, data, mask, 0b0011L));
        assertArrayEquals(new long[] {0b1101L, 0b0100L}, data, "only bit 1 is both masked and affected");
        // Word 1 is 0100, and its mask 0100 with every bit affected clears it to 0.
        assertTrue(op.updateWord(0, 1, data, mask, -1L), "the word is now empty");
    }

    @Test
    void aRangeClearsFromStartUpToEndAndReportsWhetherAllAreEmpty() {
        ClearBitsOperation op = new ClearBitsOperation();
        long[] data = {7L, 3L, 5L, 7L};
        long[] mask = {7L, 3L, 1L, 7L};
        // Words 1 and 2 only: 3 without bits 3 gives 0, 5 without bit 1 gives 4, so not all are
        // empty.
        assertFalse(op.updateRange(0, 1, 3, data, mask));
        assertArrayEquals(new long[] {7L, 0L, 4L, 7L}, data);
        // Word 1 alone is already 0.
        assertTrue(op.updateRange(0, 1, 2, data, mask));
        assertTrue(op.isZero(new long[] {0L, 0L}));
        assertFalse(op.isZero(data));
    }
}
