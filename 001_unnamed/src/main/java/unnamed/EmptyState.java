package unnamed;

/**
 * A bindable holder of one value that settings and editors bind to when they have no owning object of their
 * own; it starts with the value given (null: empty) and keeps what is set.
 *
 * @param <T> type of the held value
 */
public class EmptyState<T> implements Bindable {

    private T value;

    public EmptyState(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    /** The held value, whatever the key: this holder has only the one. */
    @Override
    public Object getValue(PropertyKey key) {
        // The key is ignored.
        return value;
    }

    /** Replaces the held value, whatever the key; a value of another type than the held one is refused. */
    @Override
    @SuppressWarnings("unchecked")
    public boolean setValue(PropertyKey key, Object newValue, boolean notify) {
        // The new value must be an instance of the held value's class, so a subclass passes. Null
        // always goes in, and once empty any type is taken. Example: holding Integer 3, setting
        // "x" gives false.
        if (newValue != null && value != null && !value.getClass().isInstance(newValue)) {
            return false;
        }
        this.value = (T) newValue;
        return true;
    }

    public boolean isEmpty() {
        return value == null;
    }
}
