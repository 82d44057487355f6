package unnamed;

/**
 * Columns of the item table, in their order, with their heading and the class of their values.
 */
public enum ColumnId {
    activeColumn("Active", Boolean.class),
    itemNameColumn("Item", String.class),
    inDataSysColumn("In data system", Object.class),
    nameColumn("Name", String.class),
    commentColumn("Comment", String.class);

    private final String title;

    private final Class<?> type;

    ColumnId(String title, Class<?> type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    /** The class of the column's values. */
    public Class<?> getType() {
        return type;
    }

    /** The index of the column in the table: its position here. */
    public int getIndex() {
        // The index is the declaration order, so reordering the constants reorders the table's
        // columns.
        return ordinal();
    }

    /** The column at {@code index}. */
    public static ColumnId fromIndex(int index) {
        // An index outside 0 to 4 throws ArrayIndexOutOfBoundsException; values() copies the array
        // on each call.
        return values()[index];
    }
}
