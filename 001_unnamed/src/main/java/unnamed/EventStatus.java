package unnamed;

/**
 * The phase of a change that runs in steps (a matrix dragged by the user): it begins, goes on,
 * ends or is aborted. UNKNOWN for a change told in one go.
 */
public enum EventStatus {
    /**
     * Stands for a change told in one go, with no phases.
     */
    UNKNOWN,
    BEGIN,
    MIDDLE,
    END,
    ABORT;
}
