package app.graphics;

import unnamed.Handle;

/**
 * Where the images loaded through handles are kept: the shared image cache, and fresh keys for it.
 */
public final class ImageRegistry {

    /** the cache the keyed images live in */
    public static final ImageCache cache = ManagedCache.imageCache;

    private ImageRegistry() {
    }

    /** a key with a new handle of the default loading cache */
    public static ImageKey newKey() {
        return new ImageKey(Handle.createHandle(), null);
    }
}
