package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class WeightedEntry2Test {

    /**
     * Names each entry by its owner, A or B, so a sorted order reads as one string.
     */
    private static String order(List<WeightedEntry2> entries, TileNode first) {
        StringBuilder sb = new StringBuilder();
        for (WeightedEntry2 e : entries) {
            sb.append(e.getOwner() == first ? "A" : "B");
        }
        return sb.toString();
    }

    @Test
    void heavierEntriesComeFirstAndEqualWeightsKeepTheOrderTheTilesWereMadeIn() {
        // a is made before b; entries of equal weight fall back on this order.
        TileNode a = new TileNode(new BoundingBox2(0, 0, 0, 1, 1, 1));
        TileNode b = new TileNode(new BoundingBox2(0, 0, 0, 1, 1, 1));
        // Given unsorted, with a tie at 0.5 between the two tiles.
        List<WeightedEntry2> entries = new ArrayList<>(List.of(
            new WeightedEntry2(b, 0.5), new WeightedEntry2(a, 0.2), new WeightedEntry2(a, 0.5),
            new WeightedEntry2(b, 0.9)));
        // compareTo puts heavier entries first.
        Collections.sort(entries);
        // 0.9 (b), then the two 0.5 with a (made first) before b, then 0.2
        assertEquals("BABA", order(entries, a));
    }

    @Test
    void weightsAreClampedIntoZeroToMax() {
        TileNode a = new TileNode(new BoundingBox2(0, 0, 0, 1, 1, 1));
        TileNode b = new TileNode(new BoundingBox2(0, 0, 0, 1, 1, 1));
        // b's 3.0 is cut to the default max 1.0, so it ties with a's 1.0 and a (older) goes first
        List<WeightedEntry2> tie = new ArrayList<>(List.of(new WeightedEntry2(b, 3.0), new WeightedEntry2(a, 1.0)));
        Collections.sort(tie);
        assertEquals("AB", order(tie, a));
        // below zero becomes 0: ties with b's 0 again by age
        List<WeightedEntry2> low = new ArrayList<>(List.of(new WeightedEntry2(b, 0.0), new WeightedEntry2(a, -4.0)));
        Collections.sort(low);
        assertEquals("AB", order(low, a));
        // a larger max lets 3.0 stand above 1.0
        List<WeightedEntry2> wide = new ArrayList<>(List.of(new WeightedEntry2(a, 1.0), new WeightedEntry2(b, 3.0, 10.0)));
        Collections.sort(wide);
        assertEquals("BA", order(wide, a));
    }
}
