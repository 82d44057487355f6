package app.core;

/**
 * Loads the data of one kind of key (a path, a conversion request, an image model) through a cache.
 *
 * @param <T> the kind of key
 */
public interface Loader2<T> {

    /** The loader of in-memory sources: a source that never exists and has no content, named by its key. */
    Loader2<String> DEFAULT = (cache, key, args) -> new RamSource(cache, key, args);

    /**
     * The data source for key, read through cache.
     *
     * @param args options of the kind of data
     */
    DataSource load(AbstractCache cache, T key, Object... args);
}
