package app.graphics;

/**
 * A text read from a resource of the application package: read as a file's text is, through the image source its
 * kind makes for the path, but with no party bound to it when it is made.
 */
public class StreamTextSource extends FileTextSource {

	public StreamTextSource(Location location, ImageCache cache) {
		// Adds nothing to FileTextSource; the location and cache are passed on unchanged.
		super(location, cache);
	}
}
