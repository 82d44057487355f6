package unnamed;

/**
 * Quality or priority levels, lowest first.
 */
public enum Priority {
    /**
     * The order of the constants is the ranking isAtMost compares; reordering them changes it.
     */
    VERY_LOW,
    LOW,
    MEDIUM,
    HIGH,
    VERY_HIGH;

    /** True if this level is not above other. */
    public boolean isAtMost(final Priority other) {
        return this.compareTo(other) <= 0;
    }
}
