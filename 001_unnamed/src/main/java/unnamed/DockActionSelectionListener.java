/*
 * Copies the owner's colorAction toggle into its color mode, inverted: a selected action turns
 * color mode off.
 */
package unnamed;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.SelectableDockAction;
import bibliothek.gui.dock.event.SelectableDockActionListener;

import java.util.Set;

class DockActionSelectionListener implements SelectableDockActionListener {
	final ViewDockable2 owner;
	
	DockActionSelectionListener(ViewDockable2 owner) {
		this.owner = owner;
	}
	@Override
	public void selectedChanged(SelectableDockAction action, Set<Dockable> dockables) {
		// While owner.updating is true, toggle changes are ignored, so state set during an update
		// is not fed back into setColorMode.
		if(!owner.updating)
			owner.setColorMode(!owner.colorAction.isSelected());
	}
}
