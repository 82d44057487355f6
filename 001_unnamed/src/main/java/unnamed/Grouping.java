package unnamed;

/**
 * The names the grouping of points is labelled with: kept for the run, null until set.
 */
public final class Grouping {

    private static volatile String[] names;

    private Grouping() {
    }

    public static String[] names() {
        return names;
    }

    public static void setNames(String[] value) {
        names = value;
    }
}
