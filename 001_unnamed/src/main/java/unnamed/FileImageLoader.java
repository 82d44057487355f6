/*
 * Loads BufferedImages keyed by file Path into the shared CacheRegistry.INSTANCE. A key is
 * loadable when its file exists, loading reads the image through ColorConverter.readImage, and
 * describeKey formats the path with a format string built in the static initializer. A single
 * shared instance is exposed as INSTANCE.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;

class FileImageLoader extends AbstractLoader<Path, BufferedImage>
{
	static final FileImageLoader INSTANCE;

	FileImageLoader()
	{
		super(CacheRegistry.INSTANCE, Path.class, BufferedImage.class);
	}

	@Override
	public boolean isLoadable(Path path)
	{
		// Existence is checked at call time, so a file deleted afterwards can still make loadImage
		// fail.
		return path.toFile().exists();
	}

	@Override
	protected BufferedImage loadImage(Path path) throws InterruptedException, IOException, ExecutionException
	{
		return ColorConverter.readImage(path);
	}

	@Override
	protected String describeKey(Path path)
	{
		return CollectionUtil.format(
			descriptionFormat, new Object[]{path}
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
					k = 75;
					break;
				case 0x1:
					k = 96;
					break;
				case 0x2:
					k = 114;
					break;
				case 0x3:
					k = 72;
					break;
				case 0x4:
					k = 96;
					break;
				case 0x5:
					k = 118;
					break;
				default:
					k = 78;
			}
			c[j] = (char) (c[j] ^ (124 ^ k));
			j++;
		}
		while (j < c.length);
		descriptionFormat = new String(c).intern();
		// the instance is created only once the format string is ready
		INSTANCE = new FileImageLoader();
	}
}
