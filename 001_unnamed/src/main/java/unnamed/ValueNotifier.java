/*
 * An Observable that broadcasts each new value, paired with this notifier, to its observers.
 */
package unnamed;

import java.util.Observable;

public class ValueNotifier extends Observable {
    final PropertyKey owner;

    public ValueNotifier(PropertyKey owner) {
        this.owner = owner;
    }

    public void notifyValue(Object value) {
        this.setChanged();
        // Wrapping the value with this notifier lets observers tell which source sent it.
        this.notifyObservers(new ValuePair3(this, value));
    }
}
