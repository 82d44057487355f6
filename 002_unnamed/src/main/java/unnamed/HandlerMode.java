package unnamed;

/**
 * Who drives a handler: the user, or a validation run.
 */
public enum HandlerMode {
    /**
     * The order of the constants fixes their ordinal values.
     */
    USER,
    VALIDATION
}
