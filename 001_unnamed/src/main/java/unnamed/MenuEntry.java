/*
 * Base for menu entries that are disabled, not bold and run no action unless a subclass overrides
 * this. Subclasses supply createMenuItem.
 */
package unnamed;

import annotations.Nullable2;

import javax.swing.Icon;

abstract class MenuEntry extends AbstractMenuEntry {
	
	MenuEntry() {
		super();
	}
	
	public MenuEntry(@Nullable2 LocalizedString text, String base) {
		withText(text);
		// Loads the icon for base through IconLoader instead of taking a ready icon.
		withIcon(IconLoader.loadIcon("", base, 16));
	}

	public MenuEntry(@Nullable2 LocalizedString text, Icon icon) {
		withText(text);
		withIcon(icon);
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean isBold() {
		return false;
	}

	@Override
	public java.lang.Runnable getAction() {
		return CollectionUtil.NO_ACTION;
	}
	
}
