/*
 * On a selection change, passes the inverse of the owner's color check state to setColorMode,
 * unless the owner's updating flag is set.
 */
package unnamed;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.SelectableDockAction;
import bibliothek.gui.dock.event.SelectableDockActionListener;

import java.util.Set;

class PrimaryToggleListener implements SelectableDockActionListener {
	final Project owner;

	PrimaryToggleListener(Project owner) {
		this.owner = owner;
	}

	@Override
	public void selectedChanged(SelectableDockAction action, Set<Dockable> selected) {
		// Changes that arrive while updating is true are dropped, not deferred.
		if (!owner.updating) {
			owner.setColorMode(!owner.colorCheck.isSelected());
		}
	}
}
