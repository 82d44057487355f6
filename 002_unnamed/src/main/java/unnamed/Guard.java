package unnamed;

/**
 * Counters shared by the callers; null until set.
 */
public final class Guard {

    private static Counter2[] counters;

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
