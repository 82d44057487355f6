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

    public boolean isEmpty() {
        return value == null;
    }
}
