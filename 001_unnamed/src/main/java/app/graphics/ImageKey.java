package app.graphics;

import java.util.Objects;

import unnamed.Handle;

/**
 * The key of an image held by a handle of the loading cache, with the options it is read with.
 */
public class ImageKey {

    public final Handle<?> handle;
    private final Object options;

    public ImageKey(Handle<?> handle, Object options) {
        this.handle = Objects.requireNonNull(handle);
        this.options = options;
    }

    /** the options the image is read with, null for the defaults */
    public Object getOptions() {
        return options;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageKey && ((ImageKey) o).handle == handle && Objects.equals(((ImageKey) o).options, options);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(handle) * 31 + Objects.hashCode(options);
    }

    @Override
    public String toString() {
        return String.valueOf(handle);
    }
}
