package unnamed;

/**
 * How a tool transforms the selection: not at all (DEFAULT), by translation or by rotation. The
 * key of the axis being dragged, if any, is shared by all tools; it is null when no axis is active.
 */
public enum TransformMode {
    DEFAULT,
    TRANSLATE,
    ROTATE;

    private static volatile String key;

    /** The key of the active axis, or null. */
    public static String getKey() {
        return key;
    }

    public static void setKey(String key) {
        TransformMode.key = key;
    }

    /** The key of the active axis, or null. */
    public static String getState() {
        return key;
    }

    /** The key of the active axis, or null. */
    public static String current() {
        return key;
    }
}
