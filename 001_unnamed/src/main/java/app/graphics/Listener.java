package app.graphics;

import java.util.Objects;

/**
 * A party bound to loaders of the managed caches: it tells which loaders it belongs to, so a loader can tell its
 * listeners apart from others.
 *
 * @param <T> the value type of the loaders
 */
@FunctionalInterface
public interface Listener<T> {

    /** True when the listener belongs to the loader. */
    boolean test(Loader2<? extends T> loader);

    /** A listener that belongs to the loaders cached under the key. */
    static <T> Listener<T> of(Object key) {
        // A null loader never belongs. A null key matches only loaders whose key is also null.
        return loader -> loader != null && Objects.equals(loader.getKey(), key);
    }
}
