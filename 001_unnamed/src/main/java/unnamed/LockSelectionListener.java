package unnamed;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.SelectableDockAction;
import bibliothek.gui.dock.event.SelectableDockActionListener;

import java.util.Set;

/**
 * Passes the lock action's selection on to the owner's locked state.
 */
class LockSelectionListener implements SelectableDockActionListener {
	final ViewDockable2 owner;

	LockSelectionListener(ViewDockable2 owner) {
		this.owner = owner;
	}

	/**
	 * Selection changes that arrive while owner.updating is set are dropped and never reach
	 * setLocked.
	 */
	@Override
	public void selectedChanged(SelectableDockAction action, Set<Dockable> dockables) {
		// the lock action is selected while the view's renderer is ready
		if(!owner.updating)
			owner.setLocked(owner.lockAction.isSelected());
	}
}
