package unnamed;

/**
 * How much memory the view may use for caching.
 */
public enum CacheLevel {
    VERY_LOW,
    LOW,
    MEDIUM,
    HIGH;
}
