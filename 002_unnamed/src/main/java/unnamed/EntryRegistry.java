package unnamed;

/**
 * Keeps the process-wide counters that the entry lists read. Set (an empty array) from the start: the lists
 * then check hasNext before each element, keep the icon and size they set, and return once done.
 */
public final class EntryRegistry {

    /**
     * The field is volatile so other threads see an array as soon as it is replaced. It starts
     * empty rather than null.
     */
    private static volatile Counter2[] counters = new Counter2[0];

    private EntryRegistry() {
    }

    public static Counter2[] getCounters() {
        return counters;
    }

    public static void setCounters(Counter2[] values) {
        // The array is stored as given, not copied.
        counters = values;
    }
}
