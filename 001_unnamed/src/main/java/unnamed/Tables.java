package unnamed;

/**
 * The string table shared by row combo boxes, null until set.
 */
public final class Tables {

    private static String[] stringTable;

    private Tables() {
    }

    public static String[] getStringTable() {
        return stringTable;
    }

    public static void setStringTable(String[] table) {
        stringTable = table;
    }
}
