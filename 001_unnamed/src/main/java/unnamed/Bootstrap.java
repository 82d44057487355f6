package unnamed;

/**
 * A string table that the callers share; null until one is set.
 */
public final class Bootstrap {

    /**
     * run and start do the same thing: they replace the shared table with the given array itself.
     */
    private static String[] table;

    private Bootstrap() {
    }

    public static String[] table() {
        return table;
    }

    public static void run(String[] values) {
        table = values;
    }

    public static void start(String[] values) {
        table = values;
    }
}
