package app.graphics;

import java.io.IOException;

/**
 * A text read from a resource of the application package.
 */
public class StreamTextSource extends TextSource {

	private final Location location;
	private final ImageCache imageCache;

	public StreamTextSource(Location location, ImageCache cache) {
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
		return getListeners().size();
	}

	/** Reads the packaged resource through the image source its kind makes for the path. */
	@Override
	protected String load() throws IOException {
		Source data = location.getKind().create(imageCache, location.getPath()).fetch();
		return data == null ? null : readText(data);
	}
}
