/*
 * Checks the bit selector of MutableStyle.matchesLong and the answers its position and filter
 * checks give on empty or null input.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class PositionedColorTest {

    @Test
    void theFirstDataWordSelectsWhichBitsMatch() {
        MutableStyle point = new MutableStyle();
        point.setData(new long[] {0b1010L});
        // A match needs at least one bit shared with the first data word: 0b1010 & 0b0010 is
        // nonzero, while 0b1010 & 0b0101 is zero.
        assertTrue(point.matchesLong(0b0010L));
        assertTrue(point.matchesLong(0b1111L));
        assertFalse(point.matchesLong(0b0101L));

        // a zero selector matches nothing, later words are not looked at
        point.setData(new long[] {0L, -1L});
        assertFalse(point.matchesLong(-1L));
        point.setData(new long[0]);
        // An empty data array behaves like a zero selector.
        assertFalse(point.matchesLong(-1L));
    }

    @Test
    void noCutPositionsMeansNearAndNoIncludedElementsMeansFiltered() {
        MutableStyle point = new MutableStyle();
        point.setPosition(1f, 2f, 3f);
        // With no positions to compare against, empty or null alike, the point counts as near
        // whatever the distance.
        assertTrue(point.isNearAny(List.of(), 0.5));
        assertTrue(point.isNearAny(null, 0.5));
        // With nothing to include, empty or null alike, the point does not pass.
        assertFalse(PositionedColor.passesFiltersAt(1, 2, 3, List.of(), List.of(), null));
        assertFalse(PositionedColor.passesFiltersAt(1, 2, 3, null, null, null));
    }
}
