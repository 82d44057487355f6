package unnamed;

/**
 * State of a shared export: nothing sent, sent, file written, failed, cancelled, removed, and the pending, refused and validated states of incoming and outgoing validations.
 */
public enum ExportType {
    /**
     * Constants added at the end keep the ordinals of the existing ones.
     */
    NONE,
    OK,
    FILEOK,
    ERROR,
    CANCELED,
    REMOVED,
    INPENDING,
    OUTPENDING,
    INREFUSED,
    OUTREFUSED,
    INVALIDATED,
    OUTVALIDATED;
}
