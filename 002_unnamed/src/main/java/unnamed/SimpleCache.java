package unnamed;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * A cache of the values put into it under keys of one class. It loads nothing: a key without a value is missing.
 *
 * @param <TKey> the key type
 * @param <TData> the value type
 */
class SimpleCache<TKey, TData> extends AsyncCache<TKey, TData> {

    private final Class<TKey> keyType;

    SimpleCache(CacheRegistry config, Class<TKey> keyType, Class<TData> dataType) {
        super(config, keyType, dataType);
        this.keyType = Objects.requireNonNull(keyType);
    }

    @Override
    public boolean isValid(TKey key) {
        // No key is ever valid, and load and createFuture only fail, so nothing is fetched: values
        // exist only once put.
        return false;
    }

    @Override
    protected TData load(TKey key) throws ExecutionException {
        throw new ExecutionException(new ResourceException(this, key));
    }

    @Override
    protected CompletableFuture<TData> createFuture(TKey key) {
        return CompletableFuture.failedFuture(new ResourceException(this, key));
    }

    @Override
    protected boolean isOpen() {
        return true;
    }

    @Override
    protected String keyName(TKey key) {
        // A String key "a" reads "String:a".
        return keyType.getSimpleName() + ":" + key;
    }
}
