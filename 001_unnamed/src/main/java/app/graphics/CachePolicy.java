package app.graphics;

/**
 * How an item's cached appearance follows the project's: kept as it is, never cached, or matching any policy.
 */
public enum CachePolicy {
    AS_IS,
    NONE,
    ANY;
}
