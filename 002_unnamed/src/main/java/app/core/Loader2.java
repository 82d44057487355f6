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

    /** The loader of in-memory sources for keys of any kind (as {@link #DEFAULT}). */
    static <T> Loader2<T> defaultLoader() {
        // Behaves as DEFAULT but is a separate lambda, so it need not equal DEFAULT when compared
        // as a request's loader.
        return (cache, key, args) -> new RamSource(cache, key, args);
    }

    /** Sources that stand for the outcome of a load. */
    final class Results {

        private Results() {
        }

        /** The source of a key that could not be loaded: it never exists and is described by the reason. */
        public static DataSource failure(AbstractCache cache, String reason) {
            // Built from the cache and the reason only, with no key or load options.
            return new RamSource(cache, reason);
        }
    }
}
