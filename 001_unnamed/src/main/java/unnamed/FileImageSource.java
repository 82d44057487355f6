/*
 * Finds and opens image files for TextureFormat keys in a CacheOwner's storage directory.
 * resolveStoragePath joins the storage directory with the naming scheme's file name for the key,
 * and findImageFile then tries the extensions chosen by the key's channel type, returning the
 * first file that exists. Streams are opened through a PathSource whose keys are mapped by
 * resolveKeyPath, which falls back to the extensionless default path when no file exists. The
 * Object overloads cast to TextureFormat and delegate, so a key of another type throws
 * ClassCastException.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

public class FileImageSource implements KeyedSource
{
	@NonNull
	private final CacheOwner storage;

	private final KeyedSource<TextureFormat> loader;

	public FileImageSource(@NonNull CacheOwner owner)
	{
		// A null owner throws NullPointerException with messages[3] as its text.
		storage = Objects.requireNonNull(
			owner, messages[3]
		);
		// resolveKeyPath, captured here, reads storage on every key the mapped loader resolves, so
		// storage must already be set.
		loader = new PathSource().mapKeys(this::resolveKeyPath, TextureFormat.class);
	}

	private Path resolveKeyPath(TextureFormat oldKey)
	{
		File match = findImageFile(storage, oldKey);
		return match == null
			? resolveDefaultPath(oldKey)
			: match.toPath();
	}

	@Override
	public boolean isRemote()
	{
		return false;
	}

	@NonNull
	protected Entity getDataSource()
	{
		return storage.getEntity();
	}

	@NonNull
	private Path resolveDefaultPath(TextureFormat key)
	{
		return resolveStoragePath(storage, key);
	}

	@Override
	public Class<TextureFormat> getKeyClass()
	{
		return TextureFormat.class;
	}

	@NonNull
	public String keyToString(@NonNull TextureFormat o)
	{
		return new StringBuilder(messages[1]).append(o).append(messages[2]).append(this.loader.keyToString(o)).toString();
	}

	public boolean exists(TextureFormat key)
	{
		File existing = findImageFile(storage, key);
		return existing != null;
	}

	public CompletableFuture<InputStream> openStream(TextureFormat key) throws MissingEntryException
	{
		// Existence is checked up front, so a missing image raises MissingEntryException naming
		// the data source, the key and its default path, instead of reaching the mapped
		// PathSource.
		if (!exists(key))
		{
			throw new MissingEntryException(CollectionUtil.formatMessage(
				messages[4], new Object[]{getDataSource().getName(), key, resolveDefaultPath(key)}
			), this, key);
		}

		return loader.openStream(key);
	}

	@NonNull
	protected InputStream openFileStream(TextureFormat key) throws MissingEntryException, IOException
	{
		// Unlike openStream, this opens the found file directly and returns a plain stream that
		// the caller must close.
		File file = findImageFile(storage, key);
		if (file == null)
		{
			throw new MissingEntryException(CollectionUtil.formatMessage(
				messages[0], new Object[]{getDataSource().getName(), key, resolveDefaultPath(key)}
			), this, key);
		}

		return Files.newInputStream(file.toPath());

	}

	/**
	 * @param owner The owner whose storage directory is searched
	 * @param key The key to find the filename for
	 * @return The first existing image file, or null if there is none
	 */
	@Nullable2
	protected static File findImageFile(CacheOwner owner, TextureFormat key)
	{
		Path filename = resolveStoragePath(owner, key);
		if (filename == null)
		{
			return null;
		}

		ImageFormat[] types = imageTypesFor(key);
		return findFirstExisting(
			filename, types
		);
	}

	private static ImageFormat[] imageTypesFor(TextureFormat key)
	{
		// Example: a COLOR or GRAY key tries the JPG list and a DEPTH key tries the PNG list; any
		// other channel type falls through to the IllegalArgumentException.
		switch (key.getChannelType())
		{
			case COLOR:
			case GRAY:
				return ImageFormat.JPG_IMAGE_TYPES;
			case DEPTH:
				return ImageFormat.PNG_IMAGE_TYPES;
		}

		throw new IllegalArgumentException();
	}

	private static File findFirstExisting(Path base, ImageFormat[] imageTypes)
	{
		// The array order sets precedence: the first format whose file exists wins, and null means
		// none matched.
		for (ImageFormat format : imageTypes)
		{
			File file = format.appendExtension(base, false).toFile();
			if (file.exists())
			{
				return file;
			}
		}

		return null;
	}

	@Nullable2
	protected static Path resolvePathFor(@NonNull Entity source, @NonNull TextureFormat key)
	{
		// An entity without a cache owner has no storage directory, so the result is null rather
		// than an exception.
		if (!source.hasCacheOwner())
		{
			return null;
		}

		return resolveStoragePath(
			source.getCacheOwner(), key
		);
	}

	@NonNull
	protected static Path resolveStoragePath(@NonNull CacheOwner source, @NonNull TextureFormat key)
	{
		String part = source.getNamingScheme().fileNameFor(key);
		return source.getStorageDirectory().resolve(part);
	}

	@Override
	public String keyToString(Object key)
	{
		return keyToString((TextureFormat) key);
	}

	@Override
	public CompletableFuture openStream(Object key) throws MissingEntryException
	{
		return openStream((TextureFormat) key);
	}

	@Override
	public boolean exists(Object o)
	{
		return exists((TextureFormat) o);
	}

	private static final String[] messages;

	static
	{
		// Fills the five messages used above: indexes 0 and 4 for missing-file errors, 1 and 2 for
		// keyToString, and 3 for the constructor's null check.
		String[] m = new String[5];
		int i = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '3';
		int baseKey = 22;
		boolean secondPart = false;
		int offset = -1;
		while (true)
		{
			offset++;
			char[] c = packed.substring(offset, offset + chunkLength).toCharArray();
			int j = 0;
			do
			{
				int k;
				switch (j % 7)
				{
					case 0x0:
						k = 45;
						break;
					case 0x1:
						k = 23;
						break;
					case 0x2:
						k = 59;
						break;
					case 0x3:
						k = 55;
						break;
					case 0x4:
						k = 81;
						break;
					case 0x5:
						k = 27;
						break;
					default:
						k = 63;
				}
				c[j] = (char) (c[j] ^ (baseKey ^ k));
				j++;
			}
			while (j < c.length);
			m[i++] = new String(c).intern();
			offset += chunkLength;
			if (offset < packedLength)
			{
				chunkLength = packed.charAt(offset);
				continue;
			}

			if (secondPart)
			{
				messages = m;
				break;
			}

			// continue with the second packed block, which uses another key
			packed = "";
			packedLength = packed.length();
			chunkLength = '6';
			baseKey = 109;
			secondPart = true;
			offset = -1;
		}
	}
}
