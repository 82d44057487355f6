package unnamed;

/**
 * How a property or item is offered to the user: hidden, shown but disabled, shown read-only,
 * or enabled for editing.
 */
public enum AccessLevel {
    /**
     * Declared from least to most access.
     */
    HIDDEN,
    DISABLED,
    READ_ONLY,
    ENABLED
}
