/*
 * Observable that, on each broadcast, marks itself changed and passes its fixed Preference to its
 * observers.
 */
package unnamed;

import java.util.Observable;

class PayloadNotifier extends Observable {
	private final Preference payload;
	
	public PayloadNotifier(Preference payload) {
		super();
		this.payload = payload;
	}
	
	void broadcast() {
		setChanged();
		notifyObservers(payload);
	}
}
