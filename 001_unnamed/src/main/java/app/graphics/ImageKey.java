package app.graphics;

import java.util.Objects;

import geometry.IntRect;

/**
 * The key of an image: the handle of its source in the image cache, with the bounds it is cut to when read.
 */
public class ImageKey {

    public final Handle<?> handle;
    private final IntRect options;

    public ImageKey(Handle<?> handle, IntRect options) {
        this.handle = Objects.requireNonNull(handle);
        this.options = options;
    }

    /** the bounds the image is cut to when read, null for the whole image */
    public IntRect getOptions() {
        return options;
    }

    @Override
    public boolean equals(Object o) {
        // Keys with the same handle but different bounds are different keys. A null bound only
        // equals another null bound.
        return o instanceof ImageKey && ((ImageKey) o).handle.equals(handle) && Objects.equals(((ImageKey) o).options, options);
    }

    @Override
    public int hashCode() {
        return handle.hashCode() * 31 + Objects.hashCode(options);
    }

    @Override
    public String toString() {
        // Only the handle is printed, so keys that differ in bounds look alike in logs.
        return String.valueOf(handle);
    }
}
