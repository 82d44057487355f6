package app.graphics;

/**
 * A key the managed caches keep their entries under. Keys are compared with equals and hashCode, so implementations
 * define both over the values that name the cached resource.
 */
public interface CacheKey2 {
}
