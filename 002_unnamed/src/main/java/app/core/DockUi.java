package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import annotations.NonNull;

/**
 * A request for data: the loader that reads it and the key it reads it from (a path, a name...),
 * with the requests to try instead when this one yields nothing. Two requests for the same key
 * through the same loader are equal, so that caches keep one source for both.
 *
 * @param <T> the kind of key
 */
public final class DockUi<T> extends LayerRegistry {

    @NonNull
    public final Loader2<T> loader;
    private final T data;
    private final List<DockUi<T>> fallbacks;

    /**
     * The key may be null; equals and hashCode accept it.
     */
    public DockUi(@NonNull Loader2<T> loader, T data) {
        this(loader, data, Collections.emptyList());
    }

    /**
     * @param fallbacks the requests to try, in order, when this one yields nothing
     */
    public DockUi(@NonNull Loader2<T> loader, T data, @NonNull List<DockUi<T>> fallbacks) {
        this.loader = Objects.requireNonNull(loader);
        this.data = data;
        // Copied, then wrapped, so later changes to the caller's list can't alter this request or
        // its hash.
        this.fallbacks = Collections.unmodifiableList(new ArrayList<>(fallbacks));
    }

    /** The key the data is read from. */
    public T getData() {
        return data;
    }

    /** What the request points at: its key. */
    public T getTarget() {
        return data;
    }

    public Loader2<T> getLoader() {
        return loader;
    }

    public boolean hasFallbacks() {
        return !fallbacks.isEmpty();
    }

    public Stream<DockUi<T>> fallbacks() {
        return fallbacks.stream();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DockUi<?> other)) {
            return false;
        }
        // Fallbacks take part too: the same key through the same loader with different fallbacks
        // is a different request.
        return loader.equals(other.loader) && Objects.equals(data, other.data) && fallbacks.equals(other.fallbacks);
    }

    @Override
    public int hashCode() {
        return Objects.hash(loader, data, fallbacks);
    }

    @Override
    public String toString() {
        // Fallbacks are left out of the text, so two unequal requests can print alike.
        return loader + ":" + data;
    }
}
