package unnamed;

/**
 * Counts the resource lookups that were answered from an override.
 */
public final class LookupCounter {

    private static int value;

    private LookupCounter() {
    }

    /**
     * Class-level lock keeps reads and writes consistent across threads.
     */
    public static synchronized int getValue() {
        return value;
    }

    public static synchronized void setValue(int count) {
        value = count;
    }
}
