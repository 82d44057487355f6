package unnamed;

/**
 * Outcome of adding a listener to a cache entry.
 */
public enum LoadResult {
    SUCCESS,
    SKIP,
    FAIL
}
