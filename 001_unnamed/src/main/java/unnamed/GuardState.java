package unnamed;

/**
 * A string table shared by the callers; null until set.
 */
public final class GuardState {

    private static String[] values;

    private GuardState() {
    }

    public static String[] get() {
        return values;
    }

    /**
     * The array is stored as given, so later changes by the caller show through get.
     */
    public static void set(String[] table) {
        values = table;
    }
}
