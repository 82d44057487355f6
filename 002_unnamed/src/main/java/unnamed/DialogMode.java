package unnamed;

/**
 * How a dialog opens and what it is for: modality, file choice, import or export, and
 * the experience level whose columns it shows.
 */
public enum DialogMode {
    FREE,
    OPEN_ONE,
    OPEN_MULTIPLE,
    SAVE_ONE,
    IMPORT,
    EXPORT,
    DISCOVERPLUS,
    STANDARD,
    EXPERT,
    EDFAVANCEE;

    /** The constant's name as words: OPEN_ONE gives "Open one". */
    public String getLabel() {
        String words = name().replace('_', ' ').toLowerCase(java.util.Locale.ROOT);
        // Only the first letter is raised: EDFAVANCEE gives "Edfavancee".
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    /** Shared string table; null until filled. */
    private static String[] table;

    public static String[] check() {
        return table;
    }

    public static void fill(String[] values) {
        // The array itself is kept, so later changes to it show through check.
        table = values;
    }
}
