/*
 * Checks that ArrayMergeSorter sorts an array in place and keeps equal keys in order. The
 * comparator receives two indices and reads the values as source[a] and source[b].
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class ArrayMergeSorterTest {

    /** Orders "key:tag" strings by their key only, so equal keys show whether the sort is stable. */
    private static ArrayMergeSorter byKey() {
        return new ArrayMergeSorter() {
            @Override
            public int compare(int a, int b) {
                return Integer.compare(key(source[a]), key(source[b]));
            }
        };
    }

    private static int key(Object s) {
        return Integer.parseInt(((String) s).split(":")[0]);
    }

    @Test
    void sortsInPlaceAndKeepsEqualKeysInTheirOriginalOrder() {
        Object[] items = {"5:a", "1:b", "3:c", "1:d", "5:e", "0:f", "3:g"};
        byKey().sort(items);
        // Stability shows in "1:b" before "1:d" and "5:a" before "5:e", the order they had in the
        // input.
        assertArrayEquals(new Object[] {"0:f", "1:b", "1:d", "3:c", "3:g", "5:a", "5:e"}, items);

        // descending input with an odd length exercises uneven halves
        Object[] reversed = {"9:a", "7:b", "4:c", "2:d", "1:e"};
        byKey().sort(reversed);
        assertArrayEquals(new Object[] {"1:e", "2:d", "4:c", "7:b", "9:a"}, reversed);
    }

    @Test
    void emptySingleAndNullArraysAreLeftAlone() {
        ArrayMergeSorter sorter = byKey();
        // A null array must return without throwing, as must arrays of length zero and one.
        sorter.sort(null);
        Object[] one = {"4:x"};
        sorter.sort(one);
        assertArrayEquals(new Object[] {"4:x"}, one);
        Object[] none = {};
        sorter.sort(none);
        assertArrayEquals(new Object[0], none);
    }
}
