package app.graphics;

/**
 * A source factory whose sources are looked up through the image cache: the cache keeps one source per handle.
 *
 * @param <K> what the source is made from
 */
public interface SourceProvider<K> extends SourceFactory<K> {

    /** The source the cache keeps for the handle, made by this provider when the cache has none yet. */
    default ImageSourceBase getLoader(ImageCache cache, Handle<K> handle) {
        // Goes through the cache so that callers of one handle share the single source the cache
        // keeps.
        return cache.getSource(handle);
    }
}
