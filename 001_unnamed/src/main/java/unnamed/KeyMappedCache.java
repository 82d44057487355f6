package unnamed;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

/**
 * A cache whose keys are mapped to the keys of another cache: values are loaded by the other cache under the mapped
 * key.
 *
 * @param <UKey> the key type of this cache
 * @param <TKey> the key type of the source cache
 * @param <TData> the value type
 */
final class KeyMappedCache<UKey, TKey, TData> extends LoadingCache<UKey, TData> {

    private static final String PREFIX = "mapped:";

    final LoadingCache<TKey, TData> source;
    private final Function<UKey, TKey> mapper;

    KeyMappedCache(LoadingCache<TKey, TData> source, CacheRegistry config, Class<UKey> keyClass,
            Class<TData> dataClass, Function<UKey, TKey> mapper) {
        super(config, keyClass, dataClass);
        this.source = Objects.requireNonNull(source);
        this.mapper = Objects.requireNonNull(mapper);
    }

    @Override
    public boolean isLoadable(UKey key) {
        // A null key never reaches the mapper; otherwise the key is loadable only when its mapped
        // key is loadable in the source.
        return key != null && source.isLoadable(mapper.apply(key));
    }

    @Override
    protected TData load(UKey key) throws InterruptedException, IOException, ExecutionException {
        return source.load(mapper.apply(key));
    }

    @Override
    protected CompletableFuture<TData> fetchAsync(UKey key) {
        // Uses the source's getAsync rather than its fetchAsync, so the load runs through the
        // source cache's own entry point.
        return source.getAsync(mapper.apply(key));
    }

    @Override
    protected boolean isSynchronous() {
        return source.isSynchronous();
    }

    @Override
    protected String describeKey(UKey key) {
        // The prefix keeps descriptions of mapped keys apart from the source's own descriptions of
        // the same mapped key.
        return PREFIX + source.describeKey(mapper.apply(key));
    }
}
