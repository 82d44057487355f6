package unnamed;

import geometry.Point2iExt;

import java.util.HashMap;
import java.util.Map;

/**
 * The point counts of one document, by store and cell: for each cell index a pair of counts, x the points tested
 * and y the points that filled the cell.
 */
public class CountDocument {

    /**
     * This is the live map, not a copy, so callers see and can change the counts.
     */
    private final HashMap<Store, Map<Integer, Point2iExt>> counts = new HashMap<>();

    public HashMap<Store, Map<Integer, Point2iExt>> getCounts() {
        return counts;
    }

    /** Adds tested and filled points to the counts of the store's cell. */
    public void addCount(Store store, int cell, int tested, int filled) {
        // The store's map and the cell's pair are created on first use, so adding to a new store
        // or cell needs no setup.
        Point2iExt count = counts.computeIfAbsent(store, s -> new HashMap<>()).computeIfAbsent(cell, c -> new Point2iExt());
        count.x += tested;
        count.y += filled;
    }
}
