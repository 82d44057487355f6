package unnamed;

import java.util.Objects;
import java.util.Observer;

/**
 * A store of one value, read and written under any key: the model of a lone editor such as a value field. The
 * observers of the key written, and those of every property, are told when the value changes.
 *
 * @param <T> the type of the value
 */
public class ValueStore<T> implements Context3 {

    private final ObserverRegistry observers = new ObserverRegistry();
    private T value;

    public ValueStore(T value) {
        this.value = value;
    }

    /** The value kept. */
    public T get() {
        return value;
    }

    @Override
    public Object getValue(PropertyKey key) {
        // The key is ignored: every key reads the one value.
        return value;
    }

    /** Keeps the value; with notify, tells the observers when it differs from the one kept before. */
    @Override
    @SuppressWarnings("unchecked")
    public boolean setValue(PropertyKey key, Object newValue, boolean notify) {
        // Compared with equals before storing. The value is stored even when it is equal or notify
        // is false.
        boolean changed = !Objects.equals(value, newValue);
        // Unchecked: a value of the wrong type is not caught here, only where get's result is
        // used.
        value = (T) newValue;
        if (changed && notify) {
            // Observers of the key hear first, then those of every property. A null or
            // ANY_PROPERTY key notifies only once.
            if (key != null && key != ANY_PROPERTY) {
                observers.notifyObservers(key, newValue);
            }
            observers.notifyObservers(ANY_PROPERTY, newValue);
        }
        return true;
    }

    @Override
    public void addObserver(PropertyKey key, Observer observer) {
        // A null key registers under ANY_PROPERTY, so remove with null or ANY_PROPERTY as well.
        observers.addObserver3(key != null ? key : ANY_PROPERTY, observer);
    }

    @Override
    public void removeObserver(PropertyKey key, Observer observer) {
        observers.removeObserver(key != null ? key : ANY_PROPERTY, observer);
    }
}
