package unnamed;

/**
 * The state of a running action.
 */
public enum ActionStatus {
    /**
     * New constants shift the ordinal of those after them.
     */
    NORMAL,
    IN_PROGRESS,
    SUCCESS,
    WARN,
    FAILED,
    ABORT,
    END,
    SILENT
}
