package unnamed;

import annotations.NonNull;

import app.graphics.ManagedCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
This global scope store of {@link LoadingCache} stores.
 
The important member is {@link #caches}<br>
It keeps a reference to strongly reachable {@link TypedCache}s.
By holding onto these instances, we block them from being garbage collected.
 
Also calls {@link #flushAll()} every 4 seconds.
*/
public class CacheRegistry {

	/** Shared instance */
	@NonNull public static final CacheRegistry INSTANCE = new CacheRegistry();
	
	private static final int CLEANUP_PERIOD_SECONDS = 4;
	
	@NonNull final List<TypedCache<?, ?>> caches =
		new ArrayList<>();
	@NonNull final List<ValueCache<?, ?>> valueCaches =
		new ArrayList<>();
	@NonNull private final ScheduledExecutorService cleanupExecutor = Executors.newSingleThreadScheduledExecutor();

	public CacheRegistry() {
		this.cleanupExecutor.scheduleAtFixedRate(this::flushAll, 
			CacheRegistry.CLEANUP_PERIOD_SECONDS, CacheRegistry.CLEANUP_PERIOD_SECONDS,
			TimeUnit.SECONDS);
	}
	
	@NonNull <TKey, TData>
	TypedCache<TKey, TData> findOrCreateCache(
		@NonNull Class<TKey> keyType, @NonNull Class<TData> dataType)
	{
		for (TypedCache<?, ?> cache : this.caches) {
			TypedCache<TKey, TData> typedCache = cache.castTo(keyType, dataType);
			if (typedCache != null)
				return typedCache;
		}
		
		TypedCache<TKey, TData> cache = new TypedCache<TKey, TData>(keyType, dataType);
		this.caches.add(cache);
		return cache;
	}

	@NonNull <TKey, TData>
	ValueCache<TKey, TData> getOrCreateCache(
		@NonNull Class<TKey> keyType, @NonNull Class<TData> dataType)
	{
		for (ValueCache<?, ?> cache : this.valueCaches) {
			ValueCache<TKey, TData> narrowed = cache.narrow(keyType, dataType);
			if (narrowed != null)
				return narrowed;
		}
		
		ValueCache<TKey, TData> cache = new ValueCache<>(keyType, dataType);
		this.valueCaches.add(cache);
		return cache;
	}
	
	// NOTE: This method is called at regular intervals, so do not clear caches fully
	public void flushAll() {
		for (TypedCache<?,?> cache : this.caches) {
			cache.refreshAll();
		}
		for (ValueCache<?, ?> cache : this.valueCaches) {
			cache.clearEntries();
		}
	}
	
	/** Evict removable entries
		<br>NOTE: Does not clear all cache values */
	public void evictExpired() {
		for (TypedCache<?,?> cache : this.caches) {
			cache.evictExpired();
		}
	}
	
	/*
	 * statistics
	 */

	public int getCacheCount() {
		return this.caches.size();
	}
	
	public long getEntryCount() {
		long count = 0;
		for (TypedCache<?, ?> cache : this.caches) {
			count += cache.size();
		}
		return count;
	}
	
	public Executor getExecutor() { return ManagedCache.executor; }
	
	protected Offset collectStats() {
		Offset offset = new Offset(0, 0);
		for (TypedCache<?, ?> cache : this.caches) {
			offset = offset.plus(cache.collectStats());
		}
		
		return offset;
	}
}
