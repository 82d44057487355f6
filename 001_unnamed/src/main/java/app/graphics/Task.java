package app.graphics;

import java.util.Objects;

import unnamed.Range2;
import unnamed.TaskOptions;

/**
 * A read of a resource: the kind of source, what is read (a path, mostly), the byte range read and the read options.
 * Used as a cache key, so two reads of the same bytes with the same options are the same task.
 *
 * @param <T> the type of what is read
 */
public final class Task<T> implements CacheKey2 {

    private final SourceKind kind;
    private final T target;
    private final Range2 range;
    private final TaskOptions options;

    public Task(SourceKind kind, T target, Range2 range, TaskOptions options) {
        this.kind = Objects.requireNonNull(kind);
        this.target = Objects.requireNonNull(target);
        // A null range stands for the whole resource; equals and hashCode take null through
        // Objects.
        this.range = range;
        // A null options argument becomes DEFAULT, so a task made with null equals one made with
        // DEFAULT.
        this.options = options != null ? options : TaskOptions.DEFAULT;
    }

    public SourceKind getKind() {
        return kind;
    }

    public T getTarget() {
        return target;
    }

    /** The byte range read, or null for the whole resource. */
    public Range2 getRange() {
        return range;
    }

    public TaskOptions getOptions() {
        return options;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Task))
            return false;
        Task<?> other = (Task<?>) o;
        // Options compare by identity, so distinct option objects make different tasks even when
        // they hold the same values.
        return kind == other.kind && target.equals(other.target) && Objects.equals(range, other.range)
                && options == other.options;
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, target, range, options);
    }

    @Override
    public String toString() {
        // The range prints half-open: start 0 and end 16 show as kind:target[0, 16).
        return kind + ":" + target + (range != null ? "[" + range.getStart() + ", " + range.getEnd() + ")" : "");
    }
}
