package app.graphics;

import annotations.NonNull;

/**
 * The entries of one kind kept by a managed cache: loaders of resultClass under keys of keyClass
 * (see {@link NodeCache}, which keeps them).
 */
public class CacheEntry<K extends CacheKey2, M extends Loader2<?>> extends NodeCache<K, M> {

    /**
     * The key and loader classes go to NodeCache, which keeps the entries.
     */
    public CacheEntry(@NonNull Class<K> keyClass, @NonNull Class<M> resultClass) {
        super(keyClass, resultClass);
    }
}
