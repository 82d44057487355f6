package unnamed;

/**
 * The range one degree of freedom of a track may move in, and how it is edited.
 */
public class Limit {

    /** Name of the degree of freedom. */
    public String name;
    public double min;
    public double max;
    /** Distance between the major ticks of its slider. */
    public double tickSpacing;
    /** Whether the degree of freedom may move at all. */
    public boolean enabled;
    /** Whether the user may change it. */
    public boolean editable;

    /**
     * Leaves the name null, the range [0, 0], and both flags false.
     */
    public Limit() {
    }

    public Limit(String name, double min, double max, double tickSpacing, boolean enabled, boolean editable) {
        this.name = name;
        this.min = min;
        this.max = max;
        this.tickSpacing = tickSpacing;
        this.enabled = enabled;
        this.editable = editable;
    }

    /** @return the value brought inside the range */
    public double clamp(double value) {
        // When min > max this always returns min.
        return Math.max(min, Math.min(max, value));
    }

    /** @return whether the value lies inside the range */
    public boolean contains(double value) {
        // NaN is never contained; with min > max nothing is.
        return value >= min && value <= max;
    }

    @Override
    public String toString() {
        return name + " [" + min + ", " + max + "]";
    }
}
