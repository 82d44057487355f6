package unnamed;

/**
 * How much memory the view may use for caching.
 */
public enum CacheLevel {
    VERY_LOW,
    LOW,
    MEDIUM,
    HIGH;

    /** True if the given level does not go above this one. */
    public boolean allows(CacheLevel level) {
        // Relies on the declaration order from VERY_LOW to HIGH. A null level is never allowed.
        return level != null && level.compareTo(this) <= 0;
    }
}
