package unnamed;

import java.util.Observable;

class PayloadNotifier extends Observable {
	private final KeyAction payload;
	
	public PayloadNotifier(KeyAction payload) {
		super();
		this.payload = payload;
	}
	
	void broadcast() {
		setChanged();
		notifyObservers(payload);
	}
}
