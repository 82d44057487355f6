package unnamed;

/**
 * Counters shared by the callers. Set (an empty array) from the start: the mesh builder then checks
 * hasNext before each element and skips empty groups.
 */
public final class Guard {

    /**
     * Starts as an empty array rather than null, so snapshot never returns null until setCounters
     * is given one.
     */
    private static Counter2[] counters = new Counter2[0];

    private Guard() {
    }

    /** The shared counters. */
    public static Counter2[] snapshot() {
        return counters;
    }

    public static void setCounters(Counter2[] values) {
        counters = values;
    }
}
