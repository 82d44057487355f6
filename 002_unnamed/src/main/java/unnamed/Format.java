package unnamed;

public enum Format {
    /**
     * UNKNOWN has ordinal 0; the phases of a change follow in order.
     */
    UNKNOWN,
    /** An interactive change starts. */
    BEGIN,
    /** An interactive change goes on. */
    MIDDLE,
    /** An interactive change ends. */
    END,
    /** An interactive change is given up. */
    ABORT;
}
