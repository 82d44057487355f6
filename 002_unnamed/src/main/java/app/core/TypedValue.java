package app.core;

/**
 * A key with what it is resolved against: the loader that reads it (a path kind, the loader of in-memory sources),
 * or the configuration whose folder a relative key is taken in.
 *
 * @param <T> the kind of key
 */
public final class TypedValue<T> {

    private final Object base;
    private final T value;

    /**
     * Identity equality only: two values with the same base and key are not equal. Base is any
     * object and may be null.
     */
    public TypedValue(Object base, T value) {
        this.base = base;
        this.value = value;
    }

    /** The loader or configuration the key is resolved against; null when there is none. */
    public Object getBase() {
        return base;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return base + ":" + value;
    }
}
