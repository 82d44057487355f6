package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import app.graphics.FilterMode;

class PointRecordTest {

    @Test
    void copyOfAPointKeepsItsValuesAndOwnsItsExtraValues() {
        PointRecord p = new PointRecord();
        p.setPosition(1.5f, -2f, 3.25f);
        p.setLevel(6);
        p.setMaterial(FilterMode.FOREIGN);
        // Values set here read back under other names: level as layer, material as type, mode as
        // argb.
        p.setMode(0x11223344);
        p.setIndex(42);
        p.setData(new long[] {7, 8});

        // The copy gets every field and its own array of extra values.
        PointRecord copy = new PointRecord(p);
        assertEquals(1.5, copy.getX());
        assertEquals(-2.0, copy.getY());
        assertEquals(3.25, copy.getZ());
        assertEquals(6, copy.getLayer());
        assertEquals(FilterMode.FOREIGN, copy.getType());
        assertEquals(0x11223344, copy.getArgb());
        assertEquals(42, copy.getIndex());
        assertArrayEquals(new long[] {7, 8}, copy.getLongs());

        // the copy is independent of the original
        p.setOffset(99, 0);
        p.setPosition(0f, 0f, 0f);
        assertEquals(7, copy.getLongAt(0));
        assertEquals(1.5, copy.getX());

        // a point without extra values is copied without them
        assertNull(new PointRecord(new PointRecord()).getLongs());
    }

    @Test
    void extraValuesGrowOnDemandAndReadZeroOutsideTheArray() {
        PointRecord p = new PointRecord();
        // With no array, or past its end, a read gives 0. setOffset takes the value first, then
        // the index.
        assertEquals(0, p.getLongAt(0));

        p.setOffset(5, 2);          // first value: array made just long enough
        assertArrayEquals(new long[] {0, 0, 5}, p.getLongs());

        p.setOffset(9, 4);          // beyond the end: grows, old values kept
        assertArrayEquals(new long[] {0, 0, 5, 0, 9}, p.getLongs());

        p.setOffset(1, 0);          // inside: overwritten in place
        assertArrayEquals(new long[] {1, 0, 5, 0, 9}, p.getLongs());
        // Index 5 is past the five-element array, so it reads 0.
        assertEquals(0, p.getLongAt(5));

        p.setData(new long[0]);     // an empty array is replaced on the next value
        p.setOffset(3, 1);
        assertArrayEquals(new long[] {0, 3}, p.getLongs());
    }

    @Test
    void setDataCopiesTheValuesAndNullClearsThem() {
        PointRecord p = new PointRecord();
        long[] first = {1, 2, 3};
        p.setData(first);
        first[0] = 100;                       // the record keeps its own copy
        assertArrayEquals(new long[] {1, 2, 3}, p.getLongs());

        long[] held = p.getLongs();
        long[] same = {4, 5, 6};
        p.setData(same);                      // same length: copied into the array it holds
        // assertEquals on arrays compares references, so this checks that the same array object is
        // reused.
        assertEquals(held, p.getLongs());
        assertArrayEquals(new long[] {4, 5, 6}, p.getLongs());
        assertNotSame(same, p.getLongs());

        p.setData(new long[] {7});            // other length: a copy of the new array
        assertArrayEquals(new long[] {7}, p.getLongs());

        // null drops the array; later reads give 0.
        p.setData(null);
        assertNull(p.getLongs());
        assertEquals(0, p.getLongAt(0));
    }
}
