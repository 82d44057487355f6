package unnamed;

import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The observers of an object's properties, kept per property: each observer hears of the changes of the property
 * it was added for, with the new value as the update's argument.
 */
public class PropertyObservers {

    /**
     * The concurrent map and copy-on-write lists let observers be added or removed while a
     * notification is iterating.
     */
    private final Map<PropertyKey, List<Observer>> observers = new ConcurrentHashMap<>();

    /** Adds the observer for the property, once. */
    public void addObserver(PropertyKey key, Observer observer) {
        if (key == null || observer == null) {
            return;
        }
        // Adding the same observer twice for a key keeps one entry. Null keys or observers are
        // ignored.
        List<Observer> list = observers.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /** Removes the observer of the property. */
    public void removeObserver(PropertyKey key, Observer observer) {
        List<Observer> list = key == null ? null : observers.get(key);
        if (list != null) {
            list.remove(observer);
        }
    }

    /** Tells the property's observers (and those of {@link PropertyKey#ALL}) its new value. */
    public void notifyObservers(PropertyKey key, Object value) {
        if (key == null) {
            return;
        }
        for (Observer observer : observers.getOrDefault(key, List.of())) {
            // No Observable exists here, so update gets null as its source. Observers must rely on
            // the argument alone.
            observer.update(null, value);
        }
        // ALL observers hear every property. This check keeps them from being told twice when ALL
        // itself is notified.
        if (key != PropertyKey.ALL) {
            for (Observer observer : observers.getOrDefault(PropertyKey.ALL, List.of())) {
                observer.update(null, value);
            }
        }
    }

    public void register(PropertyKey key, Observer observer) {
        addObserver(key, observer);
    }

    public void unregister(PropertyKey key, Observer observer) {
        removeObserver(key, observer);
    }

    public void publish(PropertyKey key, Object value) {
        notifyObservers(key, value);
    }
}
