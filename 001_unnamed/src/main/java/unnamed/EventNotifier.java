/*
 * An Observable that broadcasts PickResult2 events to registered observers.
 */
package unnamed;

import java.util.Observable;

final class EventNotifier extends Observable {
    final SelectionManager owner;

    EventNotifier(SelectionManager owner) {
        this.owner = owner;
    }

    void notifyEvent(PickResult2 event) {
        // Without setChanged, notifyObservers sends nothing.
        this.setChanged();
        this.notifyObservers(event);
    }

    public boolean hasObservers() {
        return super.countObservers() > 0;
    }
}
