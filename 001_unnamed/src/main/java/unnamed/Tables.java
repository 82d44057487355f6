package unnamed;

/**
 * The string table shared by row combo boxes; set (an empty array) by default, under which the combo boxes check
 * their bounds before each row and stop at the match.
 */
public final class Tables {

    /**
     * Starts as an empty array, so getStringTable returns null only after setStringTable(null).
     */
    private static String[] stringTable = new String[0];

    private Tables() {
    }

    public static String[] getStringTable() {
        return stringTable;
    }

    public static void setStringTable(String[] table) {
        stringTable = table;
    }
}
