package app.graphics;

import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import annotations.NonNull;

/**
 * A ZipFileSource is a source for a bunch of images stored in a zip file. Each image
 * is opened as a {@link ZipEntryResource}.
 */
public final class ZipFileSource implements SourceFactory<Path> {

	public ZipFileSource(Path source) {
		this.path = source;
	}

	@Override
	public ImageSourceBase create(ImageCache ctx, Path key) {
		return new ZipEntryResource(key, this, ctx);
	}
	
	@NonNull
	public ZipFile openZip() throws ZipException, IOException {
		return new ZipFile(path.toFile(), ZipFile.OPEN_READ);
	}
	
	@Override
	public String toString() {
		return label + path;
	}
	
	private Path path;
	private final static String label = unscramble("", 71);

	/**
	 * Restores a scrambled message.
	 */
	private static String unscramble(final String text, final int key) {
		final char[] chars = text.toCharArray();
		int i = 0;
		do {
			chars[i] = (char) (chars[i] ^ key ^ mask(i));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	private static int mask(final int index) {
		switch (index % 7) {
		case 0:
			return 48;
		case 1:
			return 107;
		case 2:
			return 22;
		case 3:
			return 118;
		case 4:
			return 78;
		case 5:
			return 75;
		default:
			return 93;
		}
	}
}
