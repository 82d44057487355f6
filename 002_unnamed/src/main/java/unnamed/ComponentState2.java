package unnamed;

/**
 * State of an editor field: enabled, read-only, disabled or hidden.
 */
public enum ComponentState2 {
    /**
     * ordinal() follows this declared order, not the order of the class comment.
     */
    ENABLED,
    HIDDEN,
    DISABLED,
    READ_ONLY;
}
