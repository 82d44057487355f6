/*
 * Keeps one list of ValueCache instances, reusing a registered cache for a key/value class pair or
 * creating and appending one. Construction starts a single-thread scheduler that calls updateAll
 * every four seconds, clearing entries in every registered cache. Other methods walk the same list
 * to drop unused entries, count caches and total sizes and stats.
 */
package unnamed;

import annotations.NonNull;

import app.core.AbstractCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Global registry for all cache instances.
 */
public class CacheRegistry {
    @NonNull
    public static final CacheRegistry INSTANCE = new CacheRegistry();

    private static final int REFRESH_PERIOD_SECONDS = 4;

    @NonNull
    final List<ValueCache<?, ?>> caches = new ArrayList<>();
    @NonNull
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Every instance starts its own scheduler, and the first refresh runs one period after
     * construction.
     */
    public CacheRegistry() {
        // Periodically update all registered caches
        scheduler.scheduleAtFixedRate(this::updateAll, REFRESH_PERIOD_SECONDS, REFRESH_PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    @NonNull
    <TKey, TData> ValueCache<TKey, TData> getOrCreateCache(@NonNull Class<TKey> cacheKeyClass, @NonNull Class<TData> cacheValueClass) {
        // The first cache whose narrow result is non-null is returned, so repeated calls can share
        // it.
        for (ValueCache<?, ?> cache : caches) {
            ValueCache<TKey, TData> narrowed = cache.narrow(cacheKeyClass, cacheValueClass);
            if (narrowed != null) {
                return narrowed;
            }
        }
        ValueCache<TKey, TData> newCache = new ValueCache<>(cacheKeyClass, cacheValueClass);
        caches.add(newCache);
        return newCache;
    }

    public void updateAll() {
        for (ValueCache<?, ?> cache : caches) {
            cache.clearEntries();
        }
    }

    public void flushAll() {
        for (ValueCache<?, ?> cache : caches) {
            cache.removeUnused();
        }
    }

    public int getCacheCount() {
        return caches.size();
    }

    /**
     * Adds each cache's size() into a long, so an empty registry gives 0.
     */
    public long getTotalBytes() {
        long count = 0;

        for (ValueCache<?, ?> cache : caches) {
            count += cache.size();
        }
        return count;
    }

    public Executor getExecutor() {
        return AbstractCache.sharedExecutor;
    }

    /**
     * Starts from (0, 0) and adds each cache's stats with plus.
     */
    protected LongVector2 getTotalStats() {
        LongVector2 result = new LongVector2(0L, 0L);
        for (ValueCache<?, ?> cache : caches) {
            result = result.plus(cache.computeStats());
        }
        return result;
    }
}
