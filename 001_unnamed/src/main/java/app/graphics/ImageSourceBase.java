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

	/** Opens the source of the data: what the loaded value of this loader is. */
	protected abstract Source createDelegate() throws IOException;

	/** True when the other loader reads the same data as this one. */
	protected abstract <G> boolean isSameSource(Loader2<G> source);

	/** Where the data is kept: a file, an archive entry, a stream of the application package... */
	public abstract Meta getType();

	/** The size of the data in bytes, looked up again with refresh; -1 when it can't be told. */
	public abstract long getSize(boolean refresh);

	/** The size of the data in bytes as last looked up. */
	public long getLength() {
		return getSize(false);
	}

	/** True when there is data to read. */
	public boolean isValid() {
		return exists(false);
	}

	@Override
	protected Source load() throws IOException {
		return createDelegate();
	}

	@Override
	protected <G> boolean matchesKey(Loader2<G> other) {
		return other != null && (other == this || isSameSource(other));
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
		return provider.getLoader(ManagedCache.imageCache, new Handle<K>(provider, key))
				.fetch().open();
	}
}
