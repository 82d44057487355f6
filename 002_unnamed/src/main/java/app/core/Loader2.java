package app.core;

/**
 * Loads the data of one kind of key (a path, a conversion request, an image model) through a cache.
 *
 * @param <T> the kind of key
 */
public interface Loader2<T> {

    /**
     * The data source for key, read through cache.
     *
     * @param args options of the kind of data
     */
    DataSource load(AbstractCache cache, T key, Object... args);
}
