package unnamed;

/**
 * A run-wide mode number and marker text, set by the loaders and read by the tasks that run
 * after them.
 */
public final class RuntimeState {

    /**
     * Starts at 0.
     */
    private static volatile int mode;
    private static volatile String marker = "";

    private RuntimeState() {
    }

    public static int mode() {
        return mode;
    }

    public static void set(int value) {
        mode = value;
    }

    public static String marker() {
        return marker;
    }

    public static void mark(String value) {
        // Null becomes empty, so marker() never returns null.
        marker = value == null ? "" : value;
    }
}
