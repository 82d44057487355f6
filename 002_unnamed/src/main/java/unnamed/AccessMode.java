package unnamed;

/**
 * How an item is offered to the user: hidden, disabled, read-only or enabled.
 */
public enum AccessMode {
    /**
     * Listed from least to most access.
     */
    HIDDEN,
    DISABLED,
    READ_ONLY,
    ENABLED
}
