package unnamed;

/**
 * Keeps the process-wide counters that the entry lists read.
 */
public final class EntryRegistry {

    private static volatile Counter2[] counters;

    private EntryRegistry() {
    }

    public static Counter2[] getCounters() {
        return counters;
    }

    public static void setCounters(Counter2[] values) {
        counters = values;
    }
}
