package unnamed;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

/**
 * Another cache seen through other keys: a key's value is the source's value of the key the mapper gives for it.
 *
 * @param <UKey> the key type of this cache
 * @param <TKey> the key type of the source
 * @param <TData> the value type
 */
final class KeyMappedAsyncCache<UKey, TKey, TData> extends AsyncCache<UKey, TData> {

    /**
     * The prefix keeps this cache's key names apart from the source's own names.
     */
    private static final String PREFIX = "mapped:";

    final AsyncCache<TKey, TData> source;
    private final Function<UKey, TKey> mapper;

    KeyMappedAsyncCache(AsyncCache<TKey, TData> source, CacheRegistry config, Class<UKey> keyType,
                        Class<TData> dataType, Function<UKey, TKey> mapper) {
        super(config, keyType, dataType);
        this.source = Objects.requireNonNull(source);
        this.mapper = Objects.requireNonNull(mapper);
    }

    @Override
    public boolean isValid(UKey key) {
        // A null key is rejected before the mapper runs. The other methods pass the key to the
        // mapper without this check.
        return key != null && source.isValid(mapper.apply(key));
    }

    @Override
    protected TData load(UKey key) throws InterruptedException, IOException, ExecutionException {
        // Loading is the source's; this cache only maps the key.
        return source.load(mapper.apply(key));
    }

    @Override
    protected CompletableFuture<TData> createFuture(UKey key) {
        // The future is the source's own, so the source's handling of the mapped key applies.
        return source.getAsync(mapper.apply(key));
    }

    @Override
    protected boolean isOpen() {
        // This cache is open exactly while its source is.
        return source.isOpen();
    }

    @Override
    protected String keyName(UKey key) {
        return PREFIX + source.keyName(mapper.apply(key));
    }
}
