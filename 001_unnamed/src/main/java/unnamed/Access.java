package unnamed;

/**
 * Whether something can be used.
 */
public enum Access {
    /**
     * The only constant of this type.
     */
    ENABLED
}
