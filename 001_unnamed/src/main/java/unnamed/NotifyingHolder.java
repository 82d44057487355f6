/*
 * Observable that, on broadcast, marks itself changed and sends its fixed source link to each
 * registered observer.
 */
package unnamed;

import java.util.Observable;

class NotifyingHolder extends Observable {
	private final Link source;
	public NotifyingHolder(Link source) {
		super();
		this.source = source;
	}
	void broadcast() {
		setChanged();
		notifyObservers(source);		
	}
}
