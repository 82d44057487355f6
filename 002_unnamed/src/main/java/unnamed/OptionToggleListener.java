/*
 * On a selection change, passes the inverse of the owner's rotation check state to setUnlocked,
 * unless the owner's updating flag is set.
 */
package unnamed;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.SelectableDockAction;
import bibliothek.gui.dock.event.SelectableDockActionListener;

import java.util.Set;

class OptionToggleListener implements SelectableDockActionListener {
	final Project owner;

	OptionToggleListener(Project owner) {
		this.owner = owner;
	}

	@Override
	public void selectedChanged(SelectableDockAction action, Set<Dockable> changed) {
		// Changes that arrive while updating is true are dropped, not deferred.
		if (!owner.updating) {
			owner.setUnlocked(!owner.rotationCheck.isSelected());
		}
	}
}
