package unnamed;

/**
 * Flags shared by the row renderers; set (non-null) from the start, so that the scaled renderer does not
 * replace its table (which would make the icon row renderer clear checked toggles).
 */
public final class SharedFlags {

    /**
     * The flags start as an empty array, not null, so readers need no null check before the first
     * set.
     */
    private static String[] flags = new String[0];

    private SharedFlags() {
    }

    public static String[] getFlags() {
        return flags;
    }

    public static void setFlags(String[] flags) {
        // The array is stored as given and shared by every reader.
        SharedFlags.flags = flags;
    }
}
