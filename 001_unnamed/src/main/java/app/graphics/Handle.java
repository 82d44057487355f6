package app.graphics;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * The key of an image source in the image cache: the factory that makes the source (its kind) and what the
 * factory makes it from (a path, a name...). A handle can name alternatives, other handles of the same image
 * whose sources are preferred while they are valid.
 *
 * @param <T> what the source is made from
 */
public final class Handle<T> implements CacheKey2 {

    /** The factory that makes the source of this handle. */
    public final SourceFactory<T> kind;

    private final T source;

    private final List<Handle<T>> alternatives;

    public Handle(SourceFactory<T> kind, T source) {
        this(kind, source, Collections.emptyList());
    }

    public Handle(SourceFactory<T> kind, T source, List<Handle<T>> alternatives) {
        this.kind = Objects.requireNonNull(kind);
        this.source = Objects.requireNonNull(source);
        // A null list counts as none. The list is copied, so later changes to the caller's list do
        // not reach the handle, and a null element throws.
        this.alternatives = alternatives == null ? Collections.emptyList() : List.copyOf(alternatives);
    }

    public SourceFactory<T> getKind() {
        return kind;
    }

    public T getSource() {
        return source;
    }

    /** The text that names this handle: its kind and its source. */
    public String getId() {
        // The id depends on the kind's toString, so two kinds that print alike give the same id
        // for the same source.
        return kind + ":" + source;
    }

    public boolean hasAlternatives() {
        return !alternatives.isEmpty();
    }

    /** The alternatives, in order of preference. */
    public Stream<Handle<T>> alternatives() {
        return alternatives.stream();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Handle)) {
            return false;
        }
        Handle<?> other = (Handle<?>) o;
        // Alternatives take no part in equality or the hash. Two handles of the same kind and
        // source are the same cache key, whatever alternatives each one names.
        return kind.equals(other.kind) && source.equals(other.source);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, source);
    }

    @Override
    public String toString() {
        return getId();
    }
}
