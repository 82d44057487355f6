package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * A value node of a block file: a node of a definite type whose value is kept, as text, in a value store under the
 * node's type. A subclass reads and writes the value in the file and parses it from its text.
 *
 * @param <T> the type of the value
 */
public abstract class TypedNode2<T> extends TypedNode {

    @NonNull
    protected final BindingFactory store;

    private boolean modified;

    protected TypedNode2(@Nullable2 NodeType2 type, @NonNull BindingFactory store, long start, long end) {
        super(type, start, end);
        // A null store fails here, at construction, rather than at the first lookup or put.
        this.store = Objects.requireNonNull(store);
    }

    protected TypedNode2(@NonNull TypedNode2<T> other) {
        super(other);
        // The copy shares the original's store, so setting the value on either one changes what
        // both read.
        this.store = other.store;
        this.modified = other.modified;
    }

    @Override
    public abstract TypedNode2<T> copy();

    /** The number of bytes the value takes in the file. */
    public abstract int getSize();

    /** The value, parsed from its stored text. */
    public abstract T getValue();

    /** Writes the value to the file. */
    public abstract boolean writeTo(DataOutputStream s) throws IOException;

    /** Reads the value from the file. */
    public abstract boolean readFrom(CountingDataInput s) throws IOException;

    /** The store the value is kept in. */
    @NonNull
    public BindingFactory getStore() {
        return store;
    }

    /** The value as stored: its text; null when none is stored. */
    @Nullable2
    public String getRawValue() {
        // The value is keyed by the node's type, so nodes of the same type on one store read and
        // write one value.
        Object value = store.lookup(getType());
        return value == null ? null : value.toString();
    }

    /** Stores the value (as text); with {@code markModified} the node counts as changed since it was read. */
    public boolean setValue(@Nullable2 T value, boolean markModified) {
        store.put(getType(), value == null ? null : value.toString());
        // Only a marked write sets the flag, and nothing here clears it again.
        if (markModified) {
            modified = true;
        }
        return true;
    }

    /** Whether the value was changed since the node was read. */
    public boolean isModified() {
        return modified;
    }

    /** What the node holds, as shown in descriptions of the file: the name of its type. */
    public String getDescriptor() {
        return getTypeName();
    }

    @Override
    public boolean writeData(DataOutputStream s) throws IOException {
        // writeTo runs only after the inherited part was written successfully; a false result
        // skips it.
        return super.writeData(s) && writeTo(s);
    }

    @Override
    public boolean writeBody(CountingDataInput s) throws IOException {
        // readFrom runs only when the inherited step returned true.
        return super.writeBody(s) && readFrom(s);
    }

    @Override
    public String toString() {
        // A node with nothing stored prints "=null".
        return super.toString() + " " + getDescriptor() + "=" + getRawValue();
    }
}
