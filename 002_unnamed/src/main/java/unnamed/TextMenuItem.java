package unnamed;

import javax.swing.Icon;

/**
 * A menu entry shown as text, optionally with an icon.
 */
public class TextMenuItem extends MenuItem {

	/**
	 * @param label   text of the entry
	 * @param enabled whether it can be chosen
	 * @param tooltip text shown when the mouse rests on it
	 * @param action  run when it is chosen
	 */
	public TextMenuItem(LocalizedMessage label, boolean enabled, String tooltip, Runnable action) {
		super(label, enabled, tooltip, action);
	}

	/** An enabled entry. */
	public TextMenuItem(LocalizedMessage label, String tooltip, Runnable action) {
		super(label, true, tooltip, action);
	}

	/** An entry with an icon. */
	public TextMenuItem(LocalizedMessage label, boolean enabled, Icon icon, Runnable action) {
		// The superclass constructor that takes an icon takes no enabled flag or action, so both
		// are set as fields afterwards. This entry has no tooltip.
		super(label, icon);
		this.enabled = enabled;
		this.action = action;
	}
}
