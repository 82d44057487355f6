package unnamed;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * A cache of the values put into it under keys of one class. It loads nothing: a key without a value is
 * missing.
 *
 * @param <TKey> the key type
 * @param <TData> the value type
 */
class ClassKeyedCache<TKey, TData> extends LoadingCache<TKey, TData> {

    private final Class<TKey> keyClass;

    ClassKeyedCache(CacheRegistry config, Class<TKey> keyClass, Class<TData> dataClass) {
        super(config, keyClass, dataClass);
        // A null key class fails construction with NullPointerException; describeKey relies on it.
        this.keyClass = Objects.requireNonNull(keyClass);
    }

    @Override
    public boolean isLoadable(TKey key) {
        // Nothing is loadable: a value exists only once put in.
        return false;
    }

    @Override
    protected TData load(TKey key) throws ExecutionException {
        // The synchronous and the asynchronous paths fail alike with MissingEntryException for a
        // key without a value.
        throw new ExecutionException(new MissingEntryException(this, key));
    }

    @Override
    protected CompletableFuture<TData> fetchAsync(TKey key) {
        return CompletableFuture.failedFuture(new MissingEntryException(this, key));
    }

    @Override
    protected boolean isSynchronous() {
        return true;
    }

    @Override
    protected String describeKey(TKey key) {
        // Example: the Integer key 7 is described as Integer:7.
        return keyClass.getSimpleName() + ":" + key;
    }
}
