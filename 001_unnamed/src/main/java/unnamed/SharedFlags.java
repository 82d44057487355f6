package unnamed;

/**
 * Flags shared by the row renderers, null until set.
 */
public final class SharedFlags {

    private static String[] flags;

    private SharedFlags() {
    }

    public static String[] getFlags() {
        return flags;
    }

    public static void setFlags(String[] flags) {
        SharedFlags.flags = flags;
    }
}
