package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * A request of one key of an {@link AsyncCache}: while it is not released, the cache keeps the key's value for it.
 *
 * @param <TKey> the key type
 * @param <TData> the value type
 */
public class CacheTicket<TKey, TData> implements Ticket<TData> {

    @NonNull
    final AsyncCache<TKey, TData> cache;
    @NonNull
    final TKey key;

    /**
     * Both cache and key are required; a null for either throws NullPointerException here.
     */
    CacheTicket(@NonNull AsyncCache<TKey, TData> cache, @NonNull TKey key) {
        this.cache = Objects.requireNonNull(cache);
        this.key = Objects.requireNonNull(key);
    }

    /** True if the request was made of the given cache. */
    public boolean belongsTo(AsyncCache<?, ?> other) {
        // Compares identity, not equality, so a ticket belongs only to the very cache instance
        // that made it.
        return cache == other;
    }

    @Override
    @NonNull
    public TData get() throws ResourceException, IOException, InterruptedException, ExecutionException {
        return cache.loadValue(key, this);
    }

    @Override
    @Nullable2
    public TData getIfPresent() {
        return cache.peekValue(key);
    }

    /** The value, loaded now if needed (again if forceReload is set); null if it can't be loaded. */
    @Override
    @Nullable2
    public TData resolve(boolean forceReload) {
        if (forceReload) {
            // Clears the value held for the key under this ticket, so the read below loads it
            // again.
            cache.storeValue(key, null, this);
        }
        return cache.getQuietly(key, true);
    }

    @Override
    @NonNull
    public CompletableFuture<TData> getFuture() {
        return cache.getAsyncWithListener(key, this);
    }

    @Override
    public void release() {
        // When the cache has no slot for the key, there is no listener to remove and release does
        // nothing.
        CacheEntry<TKey, TData> entry = cache.findSlot(key);
        if (entry != null) {
            entry.removeListener(this);
        }
    }

    @Override
    public boolean isDone() {
        // Done only means a value is present right now; this turns false again if the value is
        // dropped.
        return cache.peekValue(key) != null;
    }

    /** True when the key can't be loaded by its cache. */
    @Override
    public boolean isCancelled() {
        return !cache.isValid(key);
    }

    @Override
    @Nullable2
    public TData replace(@Nullable2 TData value) {
        return cache.storeValue(key, value, this);
    }

    @Override
    public String toString() {
        return cache.keyName(key);
    }

    /** True while the value is not there and requests of the key wait for it. */
    @Override
    public boolean isLoading() {
        // An absent value with no waiting requests counts as not loading.
        return !isDone() && cache.hasPendingListeners(key);
    }
}
