package unnamed;

import java.util.Observable;

/**
 * EventDispatcher extends {@link java.util.Observable}, allowing observers to
 * subscribe to changes and receive dispatched values.
 * 
 * Each EventDispatcher is associated with a single {@link PropertyKey} instance.
 * When an event is dispatched via {@link #dispatch(Object)}, all registered observers
 * are notified with a {@link Binding4} wrapping this dispatcher and the value.
 */
public class EventDispatcher extends Observable {

    /** The property this dispatcher is linked to. */
    final PropertyKey owner;

    /**
     * Constructor for EventDispatcher.
     * @param element Associated PropertyKey.
     */
    public EventDispatcher(final PropertyKey element) {
        owner = element;
    }

    /**
     * Dispatches a notification to all observers with the new value,
     * wrapped in a {@link Binding4}.
     *
     * @param value The new value to broadcast.
     */
    public void dispatch(final Object value) {
        // Required to mark the object as changed before notifying observers.
        setChanged();

        // Wraps the dispatched value and notifies all observers with it.
        notifyObservers(new Binding4(this, value));
    }
}
