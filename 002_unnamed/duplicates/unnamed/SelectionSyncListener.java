/*
 * Reacts to a selection change on a dockable action by switching the owner's canvas on or off to
 * match the owner's toggle action, then refreshing that toggle's text.
 */
package unnamed;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.SelectableDockAction;
import bibliothek.gui.dock.event.SelectableDockActionListener;

import java.util.Set;

/**
 * Synchronizes the checkbox and action state; updates the display.
 */
class SelectionSyncListener implements SelectableDockActionListener {
	final SceneViewDockable owner;

	SelectionSyncListener(SceneViewDockable owner) {
		this.owner = owner;
	}

	@Override
	public void selectedChanged(SelectableDockAction action, Set<Dockable> selected) {
		// Reads the owner's toggle action, not the action argument, so the canvas follows that
		// toggle whichever action fired.
		owner.canvas.setActive(owner.toggleAction.isSelected());
		owner.refreshToggleText();
	}
}
