/*
 * Loads values by opening a stream for the key through a KeyedSource and decoding it with a
 * StreamDecoder. Existence checks and key descriptions also come from the key source. As a
 * SynchronousCache, its load blocks on the future returned here.
 */
package unnamed;

import annotations.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

final class StreamLoadingCache<TKey, TData> extends SynchronousCache<TKey, TData> {


  @NonNull
  private final KeyedSource<TKey> keySource;
  @NonNull
  private final StreamDecoder<TData> decoder;

  StreamLoadingCache(CacheRegistry config, Class<TKey> keyCls, Class<TData> valueCls,
      KeyedSource<TKey> keySource, StreamDecoder<TData> decoder) {
    super(config, keyCls, valueCls);
    this.keySource = Objects.requireNonNull(keySource);
    this.decoder = decoder;
  }

  @Override
  public boolean isLoadable(TKey key) {
    return this.keySource.exists(key);
  }

  @Override
  protected String describeKey(TKey key) {
    return this.keySource.keyToString(key);
  }

  @Override
  protected CompletableFuture<TData> fetchAsync(TKey key) {
    CompletableFuture<TData> future = new CompletableFuture<>();
    try {
      // A MissingEntryException thrown by openStream itself becomes an already-failed future. An
      // IOException from decoding or from closing the stream completes the future exceptionally,
      // and try-with-resources closes the stream after each decode.
      this.keySource.openStream(key).thenAccept(sourceStream -> {
        try (InputStream ins = sourceStream) {
          future.complete(this.decoder.decode(ins));
        } catch (IOException ex) {
          future.completeExceptionally(ex);
        }
      });
    } catch (MissingEntryException ex) {
      return CompletableFuture.failedFuture(ex);
    }
    return future;
  }
}
