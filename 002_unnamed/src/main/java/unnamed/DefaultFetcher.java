package unnamed;

import annotations.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * A cache that loads its values through a model loader: it opens the stream of the key and decodes it. Keys the
 * loader has no data for, and null keys, are not valid.
 *
 * @param <TKey> the key type
 * @param <TData> the value type
 */
class DefaultFetcher<TKey, TData> extends AsyncCache<TKey, TData> {

    @NonNull
    protected final ModelLoader<TKey> loader;
    @NonNull
    private final StreamDecoder<TData> decoder;

    DefaultFetcher(CacheRegistry registry, Class<TKey> keyType, Class<TData> dataType, ModelLoader<TKey> loader,
            StreamDecoder<TData> decoder) {
        super(registry, keyType, dataType);
        // A null loader or decoder fails here, at construction, and not at the first load.
        this.loader = Objects.requireNonNull(loader);
        this.decoder = Objects.requireNonNull(decoder);
    }

    @Override
    public boolean isValid(TKey key) {
        return key != null && loader.exists(key);
    }

    @Override
    protected CompletableFuture<TData> createFuture(TKey key) {
        try {
            return loader.openStream(key).thenApply(stream -> {
                // Try-with-resources closes the stream even when decoding fails.
                try (InputStream in = stream) {
                    return decoder.decode(in);
                } catch (IOException e) {
                    // The IOException is wrapped unchecked, so the future completes exceptionally
                    // with it as the cause.
                    throw new UncheckedIOException(e);
                }
            });
        } catch (ResourceException e) {
            // A loader that throws while opening gives a failed future, so callers always get a
            // future back.
            return CompletableFuture.failedFuture(e);
        }
    }

    @Override
    protected TData load(TKey key) throws InterruptedException, ExecutionException {
        // Blocks until the value is decoded; a failure comes out as ExecutionException.
        return createFuture(key).get();
    }

    @Override
    protected boolean isOpen() {
        return true;
    }

    @Override
    protected String keyName(TKey key) {
        return loader.describe(key);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + loader.getModelClass().getSimpleName() + "]";
    }
}
