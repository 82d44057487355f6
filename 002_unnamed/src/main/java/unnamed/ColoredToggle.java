/*
 * Observable on/off switch with an id, a name and an optional color. Observers are told only when
 * the enabled flag or the color actually changes.
 */
package unnamed;

import java.awt.Color;
import java.util.Observable;

public class ColoredToggle extends Observable {

	final int id;
	final String name;
	private Color color;

	boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			notifyChanged();
		}
	}

	/**
	 * Synchronized so that reading the flag and flipping it happen under this object's lock.
	 */
	synchronized public void toggle() {
		setEnabled(!enabled);
	}

	ColoredToggle(int id, String name) {
		this(id, name, null);
	}
	public ColoredToggle(int id, String name, Color color) {
		super();
		this.id = id;
		this.name = name;
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		boolean changed = false;
		// When the stored color is null, the new color is stored and counts as a change if it is
		// non-null. A non-null base directory then skips the equality check.
		String baseZipPath = AbstractSettingsStore.getBaseDirectory();
		update: {
			if (this.color == null) {
				this.color = color;
				changed |= color != null;
				if (baseZipPath != null) break update;
			}
			if (!this.color.equals(color)) {
				this.color = color;
				changed = true;
			}
		}
		if (changed) {
			notifyChanged();
		}
	}

	private void notifyChanged() {
		// setChanged must come first, or notifyObservers does not notify anyone.
		setChanged();
		notifyObservers();
	}
}
