package unnamed;

/**
 * Holds a string table shared by the dialog handlers; null until one is set.
 */
public final class StringTableHolder {

    /**
     * volatile, so a table set on one thread is seen by others. The array is held as given, not
     * copied.
     */
    private static volatile String[] stringTable;

    private StringTableHolder() {
    }

    public static String[] getStringTable() {
        return stringTable;
    }

    public static void setStringTable(String[] table) {
        stringTable = table;
    }
}
