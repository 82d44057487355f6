package app.core;

import java.lang.ref.WeakReference;

/**
 * Listener of a cache that says whether it still waits for a resource: while it does, the cache keeps telling it
 * about the resource's loading. A counter bound to an owner waits as long as the owner is alive, without keeping
 * the owner alive.
 *
 * @param <T> type of the resources' data
 */
@FunctionalInterface
public interface ClCounter<T> {

    /** True while this listener still wants news of the resource. */
    boolean isBusy(Config<? extends T> resource);

    /** A listener that waits as long as owner has not been garbage collected. */
    static <T> ClCounter<T> of(Object owner) {
        // The weak reference keeps the listener from holding its owner alive. It stays busy until
        // the owner is collected, which depends on when the garbage collector runs.
        final WeakReference<Object> ref = new WeakReference<>(owner);
        return resource -> ref.get() != null;
    }

    /** A listener bound to the calling thread: it waits while that thread runs. */
    static <T> ClCounter<T> current() {
        // Busy while the thread runs. The weak reference lets a finished thread be collected,
        // after which the listener is no longer busy.
        final WeakReference<Thread> ref = new WeakReference<>(Thread.currentThread());
        return resource -> {
            Thread thread = ref.get();
            return thread != null && thread.isAlive();
        };
    }
}
