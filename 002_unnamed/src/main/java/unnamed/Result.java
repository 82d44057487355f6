package unnamed;

/**
 * Outcome of a selection task.
 */
public enum Result {
    /**
     * Inserting a value here shifts the ordinal of every value after it.
     */
    SUCCESS,
    NORMAL,
    WARN,
    FAILED,
    ABORT,
    IN_PROGRESS,
    /** Ended without a message. */
    SILENT
}
