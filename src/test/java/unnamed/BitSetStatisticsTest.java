package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.BitSet;

import org.junit.jupiter.api.Test;

class BitSetStatisticsTest {

    /** Bits 5 and 7 in word 0, nothing in word 1, bits 3 and 40 in word 2 (bit 131 and 168 overall). */
    private static final long[] WORDS = {0xA0L, 0L, (1L << 3) | (1L << 40)};

    @Test
    void aRangeOfWordsGivesCountsExtentsAndTheBitSetHash() {
        PageData page = new PageData(192);
        BitSetStatistics stats = new BitSetStatistics(page);
        assertFalse(stats.validate(page));
        assertFalse(stats.updateRange(0, 0, 3, WORDS, null));
        stats.initRange(0, 3);

        BitSetState s = page.state;
        assertEquals(2, s.setCount, "non-zero words");
        assertEquals(4, s.bitCount);
        // highest set bit is 168, so the length is 169; the lowest is bit 5
        assertEquals(169, s.bitLength);
        assertEquals(169 - 5, s.lowestBit);
        // the same hash as java.util.BitSet over the same words
        assertEquals(BitSet.valueOf(WORDS).hashCode(), s.hash);
    }

    @Test
    void aRangeStartingPastWordZeroRecordsOnlyItsOwnWords() {
        PageData page = new PageData(192);
        BitSetStatistics stats = new BitSetStatistics(page);
        stats.validate(page);
        // word 0 lies before the range and is left out
        assertTrue(stats.updateRange(0, 1, 2, WORDS, null));
        assertFalse(stats.updateRange(0, 1, 3, WORDS, null));
        stats.initRange(0, 3);

        BitSetState s = page.state;
        assertEquals(1, s.setCount);
        assertEquals(2, s.bitCount);
        assertEquals(169, s.bitLength);
        assertEquals(169 - 131, s.lowestBit);
        assertEquals(BitSet.valueOf(new long[] {0L, 0L, WORDS[2]}).hashCode(), s.hash);
    }

    @Test
    void zeroWordsAddNothingAndValidateStartsOver() {
        PageData page = new PageData(128);
        BitSetStatistics stats = new BitSetStatistics(page);
        stats.validate(page);
        assertTrue(stats.updateRange(0, 0, 2, new long[] {0L, 0L}, null));
        stats.updateRange(0, 0, 1, new long[] {0xFFL}, null);
        stats.validate(page);
        stats.updateRange(0, 0, 2, new long[] {0L, 1L}, null);
        stats.initRange(0, 2);
        assertEquals(1, page.state.setCount);
        assertEquals(1, page.state.bitCount);
        assertEquals(65, page.state.bitLength);
        assertEquals(BitSet.valueOf(new long[] {0L, 1L}).hashCode(), page.state.hash);
    }

    @Test
    void aSingleWordCountsOnlyTheMaskedBitsAtItsPlaceAfterTheBase() {
        PageData page = new PageData(256);
        BitSetStatistics stats = new BitSetStatistics(page);
        stats.validate(page);
        long[] words = {0L, 0b1111L};
        // word 1 after base 2 is word 3 overall; the mask keeps bits 1 and 2
        assertFalse(stats.updateWord(2, 1, words, null, 0b0110L));
        stats.initRange(0, 4);
        assertEquals(2, page.state.bitCount);
        assertEquals(3 * 64 + 3, page.state.bitLength);
        assertEquals(BitSet.valueOf(new long[] {0L, 0L, 0L, 0b0110L}).hashCode(), page.state.hash);

        // a word that is zero reports so, whatever the mask
        assertTrue(stats.updateWord(0, 0, words, null, -1L));
    }
}
