package unnamed;

/**
 * Emptiness and equality checks of the editors' values (text, paths, collections), and the diagnostic flags of the
 * action panels. The flags are set (an empty array) from the start: the action panels then check their bounds and
 * return once an interaction has been applied or ended.
 */
public final class Checks {

    private static volatile int[] flags = new int[0];

    private Checks() {
    }

    public static int[] getFlags() {
        return flags;
    }

    public static void setFlags(int[] value) {
        flags = value;
    }

    /** True for null, and for empty text, paths, collections, maps and arrays. */
    public static boolean isEmpty(Object value) {
        return CollectionUtil.isEmpty(value);
    }

    /** As {@link #isEmpty(Object)}; with {@code trim} text of white space only counts as empty. */
    public static boolean isEmpty(Object value, boolean trim) {
        return CollectionUtil.isEmpty(value, trim);
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isEmptyText(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isAbsent(Object value) {
        return CollectionUtil.isEmpty(value);
    }

    public static boolean isEqual(Object a, Object b) {
        return CollectionUtil.areEqual(a, b);
    }
}
