/*
 * Exposes local files as a KeyedSource keyed by Path; it never reports itself remote, so
 * createCache wraps it in a StreamingCache.
 */
package unnamed;

import annotations.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

public class PathSource implements KeyedSource<Path>
{
	@Override
	public boolean isRemote()
	{
		return false;
	}

	@Override
	public Class<Path> getKeyClass()
	{
		return Path.class;
	}

	@Override
	public boolean exists(@NonNull Path path)
	{
		return path.toFile().exists();
	}

	@Override
	public String keyToString(@NonNull Path path)
	{
		return new StringBuilder(messages[1]).append(path.toString()).toString();
	}

	@Override
	public CompletableFuture<InputStream> openStream(@NonNull Path key) throws MissingEntryException
	{
		// A missing file fails synchronously with MissingEntryException before any future is
		// created, whereas an IOException while opening is delivered as an exceptionally completed
		// future.
		if (!exists(key))
		{
			throw new MissingEntryException(
				messages[0], this, key
			);
		}

		try
		{
			// The stream is opened eagerly on the calling thread and the returned future is
			// already complete; whoever consumes it must close the stream.
			return CompletableFuture.completedFuture(
				Files.newInputStream(key)
			);
		}
		catch (IOException e)
		{
			return CompletableFuture.failedFuture(e);
		}
	}

	private static final String[] messages;

	/**
	 * Fills the two-entry messages array used by openStream at index 0 and by keyToString at index
	 * 1.
	 */
	static
	{
		String[] m = new String[2];
		int i = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\f';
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
						k = 107;
						break;
					case 0x1:
						k = 58;
						break;
					case 0x2:
						k = 118;
						break;
					case 0x3:
						k = 19;
						break;
					case 0x4:
						k = 108;
						break;
					case 0x5:
						k = 24;
						break;
					default:
						k = 53;
				}
				c[j] = (char) (c[j] ^ (68 ^ k));
				j++;
			}
			while (j < c.length);
			m[i++] = new String(c).intern();
			offset += chunkLength;
			if (!(offset < packedLength))
			{
				messages = m;
				break;
			}
			chunkLength = packed.charAt(offset);
		}
	}
}
