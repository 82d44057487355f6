package app.graphics;

import java.io.IOException;

/**
 * A text read from a file of the file system. The parties reading it are bound to it as listeners, and counted.
 */
public class FileTextSource extends TextSource {

	private final Location location;
	private final ImageCache imageCache;

	public FileTextSource(Location location, ImageCache cache) {
		super(cache);
		this.location = location;
		this.imageCache = cache;
	}

	@Override
	public Location getKey() {
		return location;
	}

	/** The number of parties bound to the text. */
	@Override
	public int count() {
		// The count is simply the number of bound listeners.
		return getListeners().size();
	}

	/** Reads the file through the image source its kind makes for the path; null if the file gives no data. */
	@Override
	protected String load() throws IOException {
		Source data = location.getKind().create(imageCache, location.getPath()).fetch();
		// A source that gives no data yields null text instead of an error.
		return data == null ? null : readText(data);
	}
}
