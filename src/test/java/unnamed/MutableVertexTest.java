/*
 * Checks MutableVertex's array of long slots. setOffset(value, index) writes one slot and grows
 * the array just far enough to reach the index, keeping earlier slots. setData stores a copy of
 * the caller's array, so later writes to that buffer do not show, and null clears the slots.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class MutableVertexTest {

    @Test
    void flagValuesGrowTheSlotArrayAndKeepEarlierSlots() {
        // as a record reader fills a point: each flag attribute writes its value at its own slot
        MutableVertex v = new MutableVertex();
        // Index 2 on an empty vertex makes an array of length 3, with the value last and zeros
        // before it.
        v.setOffset(7, 2);
        assertArrayEquals(new long[] { 0, 0, 7 }, v.getLongs());
        v.setOffset(3, 0);
        assertArrayEquals(new long[] { 3, 0, 7 }, v.getLongs());
        // Index 4 lies past length 3, so the array grows to 5; slots 0 and 2 are kept and the new
        // slot 3 is zero.
        v.setOffset(5, 4);
        assertArrayEquals(new long[] { 3, 0, 7, 0, 5 }, v.getLongs());
    }

    @Test
    void setDataCopiesTheValuesAndNullClearsThem() {
        MutableVertex v = new MutableVertex();
        long[] first = { 1, 2 };
        v.setData(first);
        assertNotSame(first, v.getLongs());
        first[0] = 99;   // the caller's buffer is reused for the next point
        assertArrayEquals(new long[] { 1, 2 }, v.getLongs());

        long[] sameLength = { 4, 5 };
        // The length matches the held array, but the caller's later write still does not show, so
        // the values are copied rather than the array adopted.
        v.setData(sameLength);
        sameLength[1] = 99;
        assertArrayEquals(new long[] { 4, 5 }, v.getLongs());

        // A longer array changes the held length to 3.
        v.setData(new long[] { 6, 7, 8 });
        assertArrayEquals(new long[] { 6, 7, 8 }, v.getLongs());

        v.setData(null);
        assertNull(v.getLongs());
    }
}
