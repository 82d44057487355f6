/*
 * Invalidates its AppearanceBase when that owner's features object notifies observers, and ignores
 * any other Observable.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;

class AppearanceObserver implements Observer {

    final AppearanceBase owner;

    AppearanceObserver(AppearanceBase owner) {
        this.owner = owner;
    }

    @Override public void update(Observable observable, Object value) {
        if(observable == owner.features) {
            owner.invalidate();
        }
    }

}
