package unnamed;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

/**
 * A cache whose values are their keys: a key of the value type is its own value. It keeps typed objects by
 * identity.
 *
 * @param <TKey> the key type
 * @param <TData> the value type
 */
final class DirectCache<TKey, TData> extends AsyncCache<TKey, TData> {

    private final Class<TData> valueType;

    /**
     * @param config the registry of the cache's store
     * @param keyType the key type
     * @param dataType the value type of the store
     * @param valueType the type a key must have to be its own value
     */
    DirectCache(CacheRegistry config, Class<TKey> keyType, Class<TData> dataType, Class<TData> valueType) {
        super(config, keyType, dataType);
        // Checked here so a missing value type fails when the cache is built, not at the first
        // lookup.
        this.valueType = Objects.requireNonNull(valueType);
    }

    @Override
    public boolean isValid(TKey key) {
        // A null key is never valid, because isInstance is false for null.
        return valueType.isInstance(key);
    }

    @Override
    protected TData load(TKey key) {
        return valueType.cast(key);
    }

    @Override
    protected CompletableFuture<TData> createFuture(TKey key) {
        try {
            // A key of another type becomes a failed future, so callers get the ClassCastException
            // through the future rather than thrown.
            return CompletableFuture.completedFuture(load(key));
        } catch (ClassCastException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    @Override
    protected boolean isOpen() {
        // There is no store to open, since every value is its key.
        return true;
    }

    @Override
    protected String keyName(TKey key) {
        return "identity:" + key;
    }
}
