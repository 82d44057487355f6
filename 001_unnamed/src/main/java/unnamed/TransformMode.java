package unnamed;

/**
 * How a tool transforms the selection: not at all (DEFAULT), by translation or by rotation. A shared key is read
 * by the axis widgets, gizmo and measure tool; it is set (non-null, empty) by default, under which they draw the
 * handle selected, return once a part is built or drawn, and skip the diagnostics record.
 */
public enum TransformMode {
    DEFAULT,
    TRANSLATE,
    ROTATE;

    /**
     * Starts as "" rather than null. Volatile, so a set on any thread is seen by readers.
     */
    private static volatile String key = "";

    /** The key of the active axis, or null. */
    public static String getKey() {
        return key;
    }

    public static void setKey(String key) {
        TransformMode.key = key;
    }

    /** The key of the active axis, or null. */
    public static String getState() {
        // getState and current return the same value as getKey.
        return key;
    }

    /** The key of the active axis, or null. */
    public static String current() {
        return key;
    }
}
