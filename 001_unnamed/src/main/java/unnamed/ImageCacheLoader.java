/*
 * Serves BufferedImages for TextureFormat keys by delegating to an inner LoadingCache. That cache
 * is created from ColorConverter.imageCaches(), and its values come from the ImageContext's
 * createImage. describeKey labels a key with the context name.
 */
package unnamed;

import annotations.NonNull;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

final class ImageCacheLoader extends AbstractLoader<TextureFormat, BufferedImage>
{
	private final LoadingCache<TextureFormat, BufferedImage> cache;

	final ImageContext context;

	ImageCacheLoader(@NonNull ImageContext context, CacheRegistry registry)
	{
		super(registry, TextureFormat.class, BufferedImage.class);
		this.context = context;
		cache = ColorConverter.imageCaches().createCache(TextureFormat.class, context::createImage);
	}

	@Override
	public boolean isLoadable(TextureFormat key)
	{
		// Short-circuits: when evict(key) is true the inner cache is not consulted, and only
		// otherwise does its isLoadable decide.
		return evict(key) || cache.isLoadable(key);
	}

	@Override
	protected BufferedImage loadImage(TextureFormat key) throws InterruptedException, IOException, ExecutionException
	{
		try
		{
			return cache.get2(key);
		}
		catch (MissingEntryException e)
		{
			return null;
		}
	}

	@Override
	protected String describeKey(TextureFormat key)
	{
		return CollectionUtil.format(
			descriptionFormat, new Object[]{context.name, key}
		);
	}

	private static final String descriptionFormat;

	static
	{
		char[] c = "".toCharArray();
		int j = 0;
		do
		{
			int k;
			switch (j % 7)
			{
				case 0x0:
					k = 6;
					break;
				case 0x1:
					k = 30;
					break;
				case 0x2:
					k = 3;
					break;
				case 0x3:
					k = 17;
					break;
				case 0x4:
					k = 75;
					break;
				case 0x5:
					k = 7;
					break;
				default:
					k = 20;
			}
			c[j] = (char) (c[j] ^ (126 ^ k));
			j++;
		}
		while (j < c.length);
		descriptionFormat = new String(c).intern();
	}
}
