/*
 * Handles clicks on the owner's entry list when it has at least one entry. A right-click shows the
 * entry menu at the click point and selects the row under it.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Shows context menu on right-click if there are entries.
 * Updates UI state after interaction.
 */
class ListContextMouseListener extends MouseAdapter {
	final DialogComponents owner;

	ListContextMouseListener(DialogComponents owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (this.owner.entryList.getModel().getSize() > 0) {
			if (SwingUtilities.isRightMouseButton(e)) {
				this.owner.getEntryMenu().show(e.getComponent(), e.getX(), e.getY());
				int index = this.owner.entryList.locationToIndex(e.getPoint());
				this.owner.entryList.setSelectedIndex(index);
			}
			// updateState runs after any click on a non-empty list, left or right. A click on an
			// empty list does nothing at all.
			this.owner.updateState();
		}
	}
}
