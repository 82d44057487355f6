package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/** Handles keep cache entries alive while they are attached to a cache entry.
 *
 */
public interface Handle<TData> {

  /** Creates a new handle on the default cache, keyed by a fresh {@link Marker2}.
   */
  @NonNull
  static <TData> Handle<TData> createHandle() {
    return (Handle<TData>) LoadingCache.createDefault().createHandle(new Marker2());
  }

  @NonNull
  static <TData> Handle<TData> createHandleFor(Class<TData> dataClass) {

    return LoadingCache.forValueClass(dataClass).createHandle(new Marker2());
  }

  @NonNull
  TData loadValue() throws MissingEntryException, IOException, InterruptedException, ExecutionException;


  @Nullable
  TData getIfPresent();

  @Nullable
  TData fetch(boolean attemptLoad);

  @NonNull
  CompletableFuture<TData> getAsync();

  void release();

  boolean isLoaded();

  boolean isDisposed();

  @Nullable
  TData swapValue(@Nullable TData value);

  @Override
  String toString();

  boolean isCached();
}
