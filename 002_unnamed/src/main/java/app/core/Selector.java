package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import unnamed.FileExtension;
import unnamed.ImageModel;

/**
 * A selection of one value (such as a conversion request) on an image channel, with the file extensions its data
 * may be read from. A locked selector is kept as it is by the caches that hold it. Copies are independent of the
 * original.
 *
 * @param <T> the type of the selected value
 */
public class Selector<T> {

    /** The image channel the value is selected on. */
    protected final ImageModel channel;
    private final T value;
    private final List<FileExtension> extensions = new ArrayList<>();
    private boolean locked;

    public Selector(ImageModel channel, T value) {
        // A null channel becomes ImageModel.DEFAULT, so channel is never null.
        this.channel = channel == null ? ImageModel.DEFAULT : channel;
        this.value = value;
    }

    /** A copy of the other selector: same channel, value, extensions and lock. */
    public Selector(Selector<T> other) {
        this(other.channel, other.value);
        // The extensions are added to the copy's own list, so later additions to either side don't
        // reach the other.
        this.extensions.addAll(other.extensions);
        this.locked = other.locked;
    }

    public ImageModel getChannel() {
        return channel;
    }

    public T getValue() {
        return value;
    }

    public Selector<T> copy() {
        return new Selector<>(this);
    }

    /** Adds the file extensions the value's data may be read from; returns this selector. */
    public Selector<T> withExtensions(FileExtension... extension) {
        if (extension != null) {
            for (FileExtension e : extension) {
                // Nulls and repeats are skipped, and the order of first addition is kept.
                if (e != null && !extensions.contains(e)) {
                    extensions.add(e);
                }
            }
        }
        return this;
    }

    public List<FileExtension> getExtensions() {
        // A read-only view: it shows later additions but can't be changed through it.
        return Collections.unmodifiableList(extensions);
    }

    /** Whether the selection belongs to an owner (a plain selector belongs to none; subclasses may). */
    public boolean isOwned() {
        return false;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public int hashCode() {
        // Lock and extensions take part in equality and hash, so locking or adding an extension
        // changes the hash. A selector held as a map key must not change while stored.
        return Objects.hash(channel, value, extensions, locked);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Exact class match: a subclass instance never equals a plain Selector.
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        Selector<?> s = (Selector<?>) other;
        // Channels are compared by identity.
        return channel == s.channel && Objects.equals(value, s.value) && extensions.equals(s.extensions)
                && locked == s.locked;
    }

    @Override
    public String toString() {
        return channel + ":" + value + (extensions.isEmpty() ? "" : " " + extensions);
    }
}
