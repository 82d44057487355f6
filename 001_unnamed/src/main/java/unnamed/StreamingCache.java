/*
 * Turns a key into a cache value by asking the keyed source for a stream and decoding it. The
 * blocking load waits on the same future that fetchAsync builds, so both paths share one way to
 * open and decode. The key source and the decoder are both required at construction.
 */
package unnamed;

import annotations.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * A cache that loads its values from a local keyed source: it opens the key's stream and decodes it, without
 * waiting for the load when asked asynchronously.
 */
final class StreamingCache<TKey, TData> extends LoadingCache<TKey, TData> {

    @NonNull
    private final KeyedSource<TKey> keySource;
    @NonNull
    private final StreamDecoder<TData> decoder;

    StreamingCache(CacheRegistry config, Class<TKey> keyCls, Class<TData> valueCls,
            KeyedSource<TKey> keySource, StreamDecoder<TData> decoder) {
        super(config, keyCls, valueCls);
        this.keySource = Objects.requireNonNull(keySource);
        this.decoder = Objects.requireNonNull(decoder);
    }

    @Override
    public boolean isLoadable(TKey key) {
        // A null key is refused before the source is asked whether it exists.
        return key != null && keySource.exists(key);
    }

    @Override
    protected TData load(TKey key) throws InterruptedException, ExecutionException {
        // Any decode failure reaches the caller as an ExecutionException.
        return fetchAsync(key).get();
    }

    @Override
    protected CompletableFuture<TData> fetchAsync(TKey key) {
        try {
            return keySource.openStream(key).thenApply(stream -> {
                // The stream is closed whether decoding succeeds or throws.
                try (InputStream in = stream) {
                    return decoder.decode(in);
                } catch (IOException e) {
                    // Wrapped because the lambda cannot throw a checked IOException; the future
                    // then completes with it as its failure.
                    throw new UncheckedIOException(e);
                }
            });
        } catch (MissingEntryException e) {
            // A missing entry found while opening is returned as a failed future, not thrown, so
            // callers handle it like any other load failure.
            return CompletableFuture.failedFuture(e);
        }
    }

    @Override
    protected boolean isSynchronous() {
        return false;
    }

    @Override
    protected String describeKey(TKey key) {
        return keySource.keyToString(key);
    }
}
