package unnamed;

import java.util.Locale;

/**
 * The result of intersecting a shape with items: how many items it met and the cost of the intersection (lower is
 * better).
 */
public class Intersection {

    private final int count;
    private final double cost;

    public Intersection(int count, double cost) {
        this.count = count;
        this.cost = cost;
    }

    /** number of items met */
    public int getCount() {
        return count;
    }

    public double getCost() {
        return cost;
    }

    @Override
    public String toString() {
        // Locale.US keeps a dot as decimal mark whatever the default locale; the cost shows four
        // decimals.
        return String.format(Locale.US, "%d items, cost %.4f", count, cost);
    }
}
