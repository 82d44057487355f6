package unnamed;

/**
 * Columns of the landmark table, in their model order.
 */
public enum LandmarkColumn {
    idColumn,
    activeColumn,
    publicColumn,
    editModeColumn,
    nameColumn,
    XColumn,
    YColumn,
    ZColumn,
    inDataSysColumn,
    commentColumn;

    /** Number of edits of the landmark tables under way. */
    private static int guard;

    /** @return the index of the column in the table model */
    public int getIndex() {
        return ordinal();
    }

    /** @return the number of edits of the landmark tables under way */
    public static synchronized int getGuard() {
        return guard;
    }

    public static synchronized void setGuard(int value) {
        guard = value;
    }
}
