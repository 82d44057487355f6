package unnamed;

/**
 * Takes the process-wide flag values the EDT helpers hand over.
 */
public final class FlagSink {

    /**
     * Volatile, so a value set on one thread is seen by others; the array is held, not copied.
     */
    private static volatile String[] values;

    private FlagSink() {
    }

    public static void accept(String[] newValues) {
        values = newValues;
    }

    public static String[] get() {
        return values;
    }
}
