package unnamed;

/**
 * Keeps the counters shared by the marker parsers; null while none are set.
 */
public final class MarkerRegistry {

    /**
     * Handed out and stored as the same array instance, never copied.
     */
    private static Counter2[] counters;

    private MarkerRegistry() {
    }

    public static Counter2[] getCounters() {
        return counters;
    }

    public static void setCounters(Counter2[] values) {
        counters = values;
    }
}
