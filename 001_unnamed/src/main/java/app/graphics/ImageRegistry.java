package app.graphics;

/**
 * Where the images loaded through handles are kept: the shared image cache, and fresh keys for it.
 */
public final class ImageRegistry {

    /** the cache the keyed images live in */
    public static final ImageCache cache = ManagedCache.imageCache;

    private ImageRegistry() {
    }

    /**
     * a key of its own for an image whose data is not read from a source of the cache (it is handed to it, as by a
     * loading cache): its handle names a fresh marker, and its source is empty and kept in memory
     */
    public static ImageKey newKey() {
        SourceFactory<Object> inMemory = (c, marker) -> EmptyResource.of(c, marker);
        // A new Object() is equal only to itself, so every key from newKey is different from every
        // other key, including earlier newKey results.
        return new ImageKey(new Handle<>(inMemory, new Object()), null);
    }
}
