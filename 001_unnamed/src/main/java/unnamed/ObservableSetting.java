/*
 * Observable setting with an integer code, a label, an enabled flag and an optional color.
 * Observers are notified, with no argument, only when the flag or the color really changes.
 */
package unnamed;

import java.awt.Color;
import java.util.Observable;

public class ObservableSetting extends Observable {

	final int code;
	boolean enabled = true;
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		// Same-value calls return early, so setEnabled(true) on an enabled setting sends no
		// notification.
		if (this.enabled != enabled) {
			this.enabled = enabled;
			notifyChanged();
		}
	}

	public synchronized void toggle() {
		setEnabled(!enabled);
	}

	private Color color;

	final String label;
	ObservableSetting(int code, String label) {
		this(code, label, null);
	}

	public ObservableSetting(int code,
			 String label, Color color) {
		super();
		this.code = code;
		this.label = label;
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		boolean flag = GpioInbinit.getFlag();
		boolean changed = false;
		boolean wasNull = this.color == null;
		if (wasNull) {
			this.color = color;
			changed = color!=null;
		}
		// a color set from null is only compared again when the flag is set
		if ((!wasNull || flag) && !this.color.equals(color)) {
			this.color = color;
			changed = true;
		}
		if(changed) {
			notifyChanged();			
		}
	}
	
	/**
	 * setChanged must come first, or Observable's notifyObservers skips the observers.
	 */
	private void notifyChanged() {
		setChanged();
		notifyObservers();
	}
}
