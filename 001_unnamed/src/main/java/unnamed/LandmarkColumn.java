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

    /**
     * The guard read by the landmark table dialog; non-zero by default, under which it checks its bounds before each
     * row and does not add rows twice.
     */
    private static int guard = 1;

    /** @return the index of the column in the table model */
    public int getIndex() {
        // The index is the ordinal, so the constants must stay in the order of the model's
        // COLUMN_NAMES and COLUMN_CLASSES.
        return ordinal();
    }

    /** @return the number of edits of the landmark tables under way */
    public static synchronized int getGuard() {
        return guard;
    }

    /**
     * Synchronized with getGuard so a value set on one thread is seen on another.
     */
    public static synchronized void setGuard(int value) {
        guard = value;
    }
}
