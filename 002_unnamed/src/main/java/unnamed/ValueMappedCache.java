package unnamed;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

/**
 * The values of another cache, mapped to another type: a key's value is the mapper's answer for the key and the
 * source's value of it.
 *
 * @param <TKey> the key type
 * @param <TData> the value type of the source
 * @param <UData> the value type of this cache
 */
final class ValueMappedCache<TKey, TData, UData> extends AsyncCache<TKey, UData> {

    private static final String PREFIX = "mapped:";

    final AsyncCache<TKey, TData> source;
    private final BiFunction<TKey, TData, UData> mapper;

    ValueMappedCache(AsyncCache<TKey, TData> source, CacheRegistry config, Class<UData> dataType,
                     BiFunction<TKey, TData, UData> mapper) {
        // The key type comes from the source's cache, so both caches take the same keys.
        super(config, source.cache.getKeyType(), dataType);
        this.source = Objects.requireNonNull(source);
        this.mapper = Objects.requireNonNull(mapper);
    }

    @Override
    public boolean isValid(TKey key) {
        // Validity follows the source: a key is valid here exactly when it is valid there.
        return source.isValid(key);
    }

    @Override
    protected UData load(TKey key) throws InterruptedException, IOException, ExecutionException {
        // Each load maps afresh on the calling thread. The source's exceptions pass through
        // unchanged.
        return mapper.apply(key, source.load(key));
    }

    @Override
    protected CompletableFuture<UData> createFuture(TKey key) {
        // The mapper runs on the source's executor, not on the thread that completes the source
        // future. If the source future fails, the mapper is not called and the failure propagates.
        return source.getAsync(key).thenApplyAsync(value -> mapper.apply(key, value), source.getSource().getExecutor());
    }

    @Override
    protected boolean isOpen() {
        return source.isOpen();
    }

    @Override
    protected String keyName(TKey key) {
        // The prefix keeps these names apart from the source's names for the same key.
        return PREFIX + source.keyName(key);
    }
}
