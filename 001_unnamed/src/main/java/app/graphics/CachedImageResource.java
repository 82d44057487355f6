package app.graphics;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import annotations.NonNull;
import unnamed.Handle;
import unnamed.CollectionUtil;
import unnamed.LoadingCache;
import unnamed.MissingEntryException;

/**
 * Image source that obtains data from an asynchronous image cache.
 */
class CachedImageResource extends KeyedImage {

	/**
	 * Future contains either the completed image or an
	 * error, which is then rethrown in {@link #load()}.
	 */
	@NonNull Handle<BufferedImage> future;

	private @NonNull CachePolicy mode;

	/**
	 * Creates a container for an image cache entry for the cache.
	 * @param c the cache to which we have to subscribe
	 * @param entry the cache key to which we have to subscribe
	 */
	<TKey> CachedImageResource(LoadingCache<TKey, BufferedImage> c, TKey entry, CachePolicy policy) {
		super(ImageRegistry.newKey(), policy, ImageRegistry.cache);
		this.mode = CollectionUtil.orDefault(policy, CachePolicy.ANY);
		this.future = c.createHandle(entry);
	}

	@Override
	protected BufferedImage load() throws IOException {
		try {
			return this.mode.convert(this.future.loadValue());
		} catch(MissingEntryException e) {
			/* the cache has no entry for this key */
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} catch (ExecutionException e) {
			throw new IOException(errorPrefix + future.toString(), e);
		}
	}

	private static final String errorPrefix;

	static {
		var chars = "".toCharArray();
		int i = 0;
		do {
			int mask = switch(i % 7) {
				case 0 -> 3;
				case 1 -> 5;
				case 2 -> 79;
				case 3 -> 5;
				case 4 -> 72;
				case 5 -> 36;
				default -> 43;
			};
			chars[i] = (char) (chars[i] ^ (118 ^ mask));
			i += 1;
		} while(i < chars.length);
		errorPrefix = new String(chars).intern();
	}

}
