package app.graphics;

import java.lang.ref.WeakReference;

/**
 * Listener of the image cache that decides whether a cache event (a loaded, changed or dropped
 * resource) is still wanted. A weak filter does not keep its resource alive.
 *
 * @param <T> type of the cached resource
 */
public interface Filter<T> {

    boolean test(CacheEvent<? extends T> event);

    default boolean isWeak() {
        return false;
    }

    /** A filter that accepts every event. */
    static <T> Filter<T> always() {
        // Never refuses, so its observer is never dropped by the resource.
        return event -> true;
    }

    /**
     * A weak filter bound to an owner: it accepts events as long as the owner has not been garbage
     * collected, and does not keep the owner alive.
     */
    static <T> Filter<T> ofWeak(Object owner) {
        // Only a weak reference is kept. Once the owner is collected, test fails and the resource
        // drops the filter.
        final WeakReference<Object> ref = new WeakReference<>(owner);
        return new Filter<T>() {
            @Override
            public boolean test(CacheEvent<? extends T> event) {
                return ref.get() != null;
            }

            @Override
            public boolean isWeak() {
                return true;
            }
        };
    }
}
