package unnamed;

/**
 * The columns of the table of shared groups, in their order: the selection box, then the group's
 * id, shared flag, sync state, name, share date, project, file, origin and key, and its counts.
 */
public enum EntryColumn {
    selectedColumn("Selected", Boolean.class),
    idColumn("Id", Long.class),
    partageColumn("Shared", Boolean.class),
    etatColumn("State", SyncState.class),
    nameGroupColumn("Group", String.class),
    datePartageColumn("Share date", String.class),
    projectNameColumn("Project", String.class),
    fileNameColumn("File", String.class),
    originUserColumn("Origin user", String.class),
    originDateColumn("Origin date", String.class),
    keyColumn("Key", String.class),
    nbChildGroup("Groups", Integer.class),
    nbItemGroup("Items", Integer.class),
    /** End marker: not shown as a column. */
    noColumn("", Object.class);

    private final String title;
    private final Class<?> columnClass;

    EntryColumn(String title, Class<?> columnClass) {
        this.title = title;
        this.columnClass = columnClass;
    }

    public static EntryColumn fromIndex(int i) {
        EntryColumn[] all = values();
        // An index out of range falls back to the selection column. Index 13 is in range and gives
        // noColumn.
        return i >= 0 && i < all.length ? all[i] : all[0];
    }

    /**
     * The index is the ordinal, so the order of the constants is the column order.
     */
    public int getIndex() {
        return ordinal();
    }

    public String getTitle() {
        return title;
    }

    public Class<?> getColumnClass() {
        return columnClass;
    }
}
