package unnamed;

/**
 * Process-wide switches read by the menus and the EDT helpers.
 */
public final class Flags {

    /**
     * Volatile, because these switches are written and read on different threads without locking.
     */
    private static volatile String[] current;
    private static volatile boolean set;
    private static volatile boolean query;
    /**
     * Written only through check and read through queryAlt.
     */
    private static volatile boolean alt;

    private Flags() {
    }

    public static String[] current() {
        return current;
    }

    public static void setCurrent(String[] values) {
        current = values;
    }

    public static boolean isSet() {
        return set;
    }

    public static void setSet(boolean value) {
        set = value;
    }

    public static boolean query() {
        return query;
    }

    public static void setQuery(boolean value) {
        query = value;
    }

    public static boolean queryAlt() {
        return alt;
    }

    /** sets the alternative switch that {@link #queryAlt()} reads */
    public static void check(boolean value) {
        alt = value;
    }
}
