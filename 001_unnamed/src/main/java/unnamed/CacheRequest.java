/*
 * Binds one non-null key to a LoadingCache and forwards each handle operation to that cache for
 * that key. loadValue, getAsync and fetch first register this object as a listener on the key's
 * cache entry through isUsable. release removes that listener again, and isCached reports whether
 * it is still registered, so the entry's listener set follows the live requests.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public class CacheRequest implements Handle
{
	final LoadingCache cache;

	@NonNull
	final Object key;

	CacheRequest(@NonNull LoadingCache cache, Object key)
	{
		this.cache = cache;
		// The key must be non-null, so requireNonNull throws NullPointerException here, while
		// cache is stored without a check.
		this.key = Objects.requireNonNull(key);
	}

	public boolean isForCache(LoadingCache<?, ?> other)
	{
		// Identity comparison, so an equal but distinct cache instance gives false.
		if (cache == other)
		{
			return true;
		}

		return false;
	}

	@Override
	public Object loadValue() throws MissingEntryException, InterruptedException, ExecutionException, IOException
	{
		isUsable();
		return cache.getOrLoad(key, this);
	}

	@Override
	public CompletableFuture getAsync()
	{
		isUsable();
		return cache.getAsync(key);
	}

	@Override
	public Object fetch(boolean blocking)
	{
		isUsable();
		return cache.getQuietly(key, blocking);
	}

	private boolean isUsable()
	{
		CacheEntry2 value = cache.getEntry(key);
		if (value.addListener(this) == LoadResult.FAIL)
		{
			return false;
		}

		return true;
	}

	@Override
	@Nullable2
	public Object getIfPresent()
	{
		return cache.getCached(key);
	}

	@Override
	public void release()
	{
		// A missing entry is tolerated, so calling release after the entry is gone does nothing.
		CacheEntry2 entry = this.cache.getEntry(this.key);
		if (entry != null)
		{
			entry.removeListener(this);
		}
	}

	@Override
	public boolean isLoaded()
	{
		return cache.evict(key);
	}

	@Override
	public boolean isDisposed()
	{
		return cache.isLoadable(key);
	}

	@Override
	public Object swapValue(Object image)
	{
		return cache.putValue(key, image, this);
	}

	@Override
	public String toString()
	{
		return cache.describeKey(key);
	}

	@Override
	public boolean isCached()
	{
		return cache.getEntry(key).hasListener(this);
	}
}
