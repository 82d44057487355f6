package unnamed;

/**
 * A cache that loads its values through a model loader that also has data for the null key: a key is valid
 * whenever the loader has data for it, null included.
 *
 * @param <TKey> the key type
 * @param <TData> the value type
 */
final class NullHandlingFetcher<TKey, TData> extends DefaultFetcher<TKey, TData> {

    NullHandlingFetcher(CacheRegistry registry, Class<TKey> keyType, Class<TData> dataType, ModelLoader<TKey> loader,
            StreamDecoder<TData> decoder) {
        super(registry, keyType, dataType, loader, decoder);
    }

    /**
     * Validity rests on the loader alone, so a null key is valid exactly when the loader has data
     * for it.
     */
    @Override
    public boolean isValid(TKey key) {
        return loader.exists(key);
    }
}
