/*
 * Abstracts a keyed provider of input streams and turns it into a LoadingCache. Every cache
 * factory method funnels into createCache. createCache picks StreamLoadingCache when the source
 * reports itself remote and StreamingCache otherwise, and passes the source's key class and a
 * decoder that maps each opened stream to the cached value.
 */
package unnamed;

import annotations.NonNull;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public interface KeyedSource<TKey>
{
	boolean isRemote();

	boolean exists(@NonNull TKey key);

	CompletableFuture<InputStream> openStream(@NonNull TKey key) throws MissingEntryException;

	Class<TKey> getKeyClass();

	String keyToString(TKey key);

	default <T> LoadingCache<TKey, T> cache(@NonNull StreamDecoder<T> decoder, @NonNull CacheRegistry registry, @NonNull Class<T> tClass)
	{
		return createCache(this, decoder, registry, tClass);
	}

	default LoadingCache<TKey, InputStream> cacheDefault()
	{
		// Uses the shared registry and, through cache(registry), the identity decoder, so the
		// cached values are the raw InputStreams.
		return cache(CacheRegistry.INSTANCE);
	}

	default LoadingCache<TKey, InputStream> cache(CacheRegistry registry)
	{
		return createCache(this, StreamDecoder.IDENTITY, registry, InputStream.class);
	}

	static <TKey, TData> LoadingCache<TKey, TData> createCache(@NonNull final KeyedSource<TKey> source, StreamDecoder<TData> decoder, @NonNull CacheRegistry registry, @NonNull Class<TData> tDataClass)
	{
		if (source.isRemote())
		{
			return new StreamLoadingCache<>(
				registry, source.getKeyClass(), tDataClass, source, decoder
			);
		}
		else
		{
			return new StreamingCache<>(
				registry, source.getKeyClass(), tDataClass, source, decoder
			);
		}
	}

	default <KeyNew> KeyedSource<KeyNew> mapKeys(Function<KeyNew, TKey> mapper, Class<KeyNew> keyClass)
	{
		// The mapper converts each key of the new type into this source's key before delegating.
		return new KeyMappedSource<>(mapper, keyClass, this);
	}

	default <TOut> LoadingCache<TKey, TOut> cache(@NonNull Function<InputStream, TOut> decoder, @NonNull CacheRegistry registry, @NonNull Class<TOut> tClass)
	{
		return createCache(this, decoder::apply, registry, tClass);
	}
}
