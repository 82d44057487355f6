package app.graphics;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import annotations.NonNull;

/**
 * An image kept in the image cache: loaded from its source when asked, in the pixel type of its cache policy. Its
 * subclasses name its key and source, and tell its size without loading it where they can.
 */
abstract class CachedImage extends Loader2<BufferedImage> {

	private final @NonNull CachePolicy policy;

	protected CachedImage(CachePolicy policy, ImageCache cache) {
		super(BufferedImage.class, cache);
		// A null policy becomes ANY, so getPolicy never returns null.
		this.policy = policy == null ? CachePolicy.ANY : policy;
	}

	public @NonNull CachePolicy getPolicy() {
		return policy;
	}

	/** How the image is read: brought to the pixel type of its policy. */
	protected @NonNull CachePolicy getReadOptions() {
		// Images are read with the same policy they are kept under.
		return policy;
	}

	@Override
	public abstract @NonNull ImageKey getKey();

	/** Where the image's data is kept: a file, an archive entry, memory... */
	public abstract Meta getSourceType();

	/** The file of the image; null when it is not read from a file. */
	public abstract Path getPath();

	public abstract int getWidth2();

	public abstract int getHeight2();

	/** Lets go of what ties the image to its source once the cache drops it. */
	protected abstract void releaseFromCache();

	@Override
	void dispose() {
		// The tie to the source is let go of first, and the base class's disposal runs after.
		releaseFromCache();
		super.dispose();
	}
}
