package app.core;

/**
 * A loader whose sources are looked up in a cache by key.
 *
 * @param <K> the kind of key
 */
public interface ResourceLoader<K> extends Loader2<K> {

    /** The source of the key, read through the cache. */
    default DataSource lookup(AbstractCache cache, K key) {
        // Looks up with no load options.
        return load(cache, key);
    }
}
