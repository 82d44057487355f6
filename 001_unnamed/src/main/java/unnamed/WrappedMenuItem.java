/*
 * Adapts an existing Swing menu item to the menu-entry type.
 */
package unnamed;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

class WrappedMenuItem extends MenuEntry {

	private final JMenuItem menuItem2;

	WrappedMenuItem(JMenuItem item) {
		super();
		this.menuItem2 = item;
	}
	
	@Override
	public JComponent createMenuItem() {
		// Returns the same wrapped instance on every call rather than a new item.
		return menuItem2;
	}
	
}
