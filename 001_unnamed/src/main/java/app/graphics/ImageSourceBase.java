package app.graphics;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;

import annotations.NonNull;
import unnamed.FileExtension;

public abstract class ImageSourceBase extends Loader2<Source> {

	/**
	 * Checks whether the name of the current working directory
	 * matches the expected name.
	 * @return true if the directory name matches
	 */
	public static boolean isInExpectedDir() {
		var currentFolder = Paths.get(".")
				.toAbsolutePath().normalize().getFileName()
				.toString();

		return currentFolder.equals(expectedDirName);
	}

	private static final String expectedDirName;

	static {
		var chars = "".toCharArray();
		int i = 0;
		do {
			int mask = switch(i % 7) {
				case 0 -> 117;
				case 1 -> 111;
				case 2 -> 111;
				case 3 -> 108;
				case 4 -> 60;
				case 5 -> 32;
				default -> 98;
			};
			chars[i] = (char) (chars[i] ^ (116 ^ mask));
			i += 1;
		} while(i < chars.length);
		expectedDirName = new String(chars).intern();
	}

	@Override
	public abstract Handle<? extends Object> getKey();

	@Override
	public ImageSourceBase bind(Listener<? super Source> l) {
		return (ImageSourceBase) super.bind(l);
	}

	protected ImageSourceBase(@NonNull ManagedCache c) {
		super(Source.class, c);
	}

	/**
	 * Gets the format of the data returned by this source.
	 * @return the format of the data
	 */
	public abstract FileExtension getFormat();

	/**
	 * Gets the name of the source.
	 * @return the name of this source
	 */
	public abstract String getName();

	/**
	 * Opens a stream for the given provider and key.
	 */
	public static <K> InputStream openStream(final SourceProvider<K> provider, K key) throws IOException {
		return provider.getLoader(ManagedCache.mainCache, new Handle<K>(provider, key).getId())
				.obtain().open();
	}
}
