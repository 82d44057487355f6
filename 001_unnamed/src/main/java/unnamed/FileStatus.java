package unnamed;

/**
 * State of an imported file compared with the file on disk.
 */
public enum FileStatus {
    NEW,
    UP_TO_DATE,
    OUTDATED,
    DELETED,
    ERROR,
    UNDEFINED;

    /** Position of the status in counting arrays. */
    public int index() {
        // The index follows declaration order, so reordering or inserting constants shifts every
        // counting array.
        return ordinal();
    }
}
