package unnamed;

/**
 * Columns of the item tables: title and value class of each, and the column at a model index. The last constant stands for no column.
 */
public enum ItemColumn {
    /**
     * Ordinals are the table model indexes, so reordering constants moves columns; defaultColumn
     * must stay last.
     */
    activeColumn("Active", Boolean.class),
    inDataSysColumn("In data system", Boolean.class),
    itemNameColumn("Item", String.class),
    nameColumn("Name", String.class),
    commentColumn("Comment", String.class),
    selectedColumn("Selected", Boolean.class),
    selectionColumn("Selection", Boolean.class),
    idColumn("Id", Object.class),
    chargeColumn("Charge", Object.class),
    stateColumn("State", Object.class),
    fileNameColumn("File name", String.class),
    originColumn("Origin", Object.class),
    dateColumn("Date", Object.class),
    projectNameColumn("Project name", String.class),
    projectIdColumn("Project id", Object.class),
    originUserColumn("Origin user", String.class),
    importedIdColumn("Imported id", Object.class),
    filteredColumn("Filtered", Object.class),
    ignoredColumn("Ignored", Boolean.class),
    subscriptionState("Subscription", String.class),
    DATE_SURVEY("Survey date", Object.class),
    defaultColumn("", Object.class);

    private final String title;
    private final Class<?> type;

    ItemColumn(String title, Class<?> type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    /** Class of the column's values, for table renderers. */
    public Class<?> getType() {
        return type;
    }

    /**
     * Same value as getType.
     */
    public Class<?> getValueClass() {
        return type;
    }

    /** Position of the column in a table model. */
    public int getIndex() {
        return ordinal();
    }

    /** The column at the index, or {@link #defaultColumn} outside the columns. */
    public static ItemColumn forIndex(int index) {
        ItemColumn[] all = values();
        // Out of range gives defaultColumn, which is also the last index; e.g. forIndex(21) and
        // forIndex(-1) both give it.
        return index >= 0 && index < all.length ? all[index] : defaultColumn;
    }

    public static ItemColumn ofIndex(int index) {
        // Same as forIndex.
        return forIndex(index);
    }

    public static ItemColumn fromIndex(int index) {
        // Same as forIndex.
        return forIndex(index);
    }
}
