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
final class IdentityCache<TKey, TData> extends LoadingCache<TKey, TData> {

    private final Class<TData> valueClass;

    /**
     * @param config the registry of the cache's store
     * @param keyClass the key type
     * @param dataClass the value type of the store
     * @param valueClass the type a key must have to be its own value
     */
    IdentityCache(CacheRegistry config, Class<TKey> keyClass, Class<TData> dataClass, Class<TData> valueClass) {
        super(config, keyClass, dataClass);
        this.valueClass = Objects.requireNonNull(valueClass);
    }

    @Override
    public boolean isLoadable(TKey key) {
        // A null key is never loadable, and neither is any key outside the value type.
        return valueClass.isInstance(key);
    }

    @Override
    protected TData load(TKey key) {
        return valueClass.cast(key);
    }

    @Override
    protected CompletableFuture<TData> fetchAsync(TKey key) {
        // A key of the wrong type makes the cast throw. That exception is returned as a failed
        // future, not thrown to the caller.
        try {
            return CompletableFuture.completedFuture(load(key));
        } catch (ClassCastException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    @Override
    protected boolean isSynchronous() {
        // Values need no work to make, because each key is its own value.
        return true;
    }

    @Override
    protected String describeKey(TKey key) {
        return "identity:" + key;
    }
}
