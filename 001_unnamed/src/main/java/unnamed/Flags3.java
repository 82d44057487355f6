package unnamed;

/**
 * Process-wide switches read by the folder button and the progress panel. The current values and the flags
 * start set (non-null), under which their readers check bounds, keep what they just set and return when done;
 * the debug mode starts off.
 */
public final class Flags3 {

    /**
     * Empty arrays count as set, because readers test for null, not for length.
     */
    private static volatile int[] current = new int[0];
    private static volatile int[] flags = new int[0];
    /**
     * Off by default.
     */
    private static volatile boolean debugMode;

    private Flags3() {
    }

    public static int[] current() {
        return current;
    }

    public static void setCurrent(int[] values) {
        current = values;
    }

    public static int[] getFlags() {
        return flags;
    }

    public static void setFlags(int[] values) {
        flags = values;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean value) {
        debugMode = value;
    }
}
