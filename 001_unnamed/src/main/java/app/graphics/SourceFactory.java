package app.graphics;

/**
 * Makes the image source of a kind (a file, an entry of the application package...) from what it is made from.
 *
 * @param <T> what the source is made from
 */
@FunctionalInterface
public interface SourceFactory<T> {

    /** A new source for the value, kept by the cache. */
    ImageSourceBase create(ImageCache cache, T source);
}
