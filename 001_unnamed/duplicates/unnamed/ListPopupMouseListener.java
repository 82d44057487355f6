/*
 * On a right-click over a non-empty history list, shows the owner's history menu at the click
 * point and selects the row under the cursor. The given selection listener is detached for the
 * whole handler, so this programmatic selection does not reach it.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

/**
 * Shows a popup menu on right-click if the list is not empty.
 * Temporarily suppresses list selection changes during display.
 */
class ListPopupMouseListener extends MouseAdapter {
	final DialogComponents owner;
	private final ListSelectionListener selectionListener;

	ListPopupMouseListener(DialogComponents owner, ListSelectionListener selectionListener) {
		this.owner = owner;
		this.selectionListener = selectionListener;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		this.owner.historyList.removeListSelectionListener(this.selectionListener);
		if (this.owner.historyList.getModel().getSize() > 0 && SwingUtilities.isRightMouseButton(e)) {
			this.owner.getHistoryMenu().show(e.getComponent(), e.getX(), e.getY());
			int index = this.owner.historyList.locationToIndex(e.getPoint());
			// A negative index means no row maps to the point, and the selection is left as it
			// was.
			if (index >= 0) {
				this.owner.historyList.setSelectedIndex(index);
			}
		}
		// This runs for every click, including left clicks and an empty list, because the listener
		// was removed unconditionally above.
		this.owner.historyList.addListSelectionListener(this.selectionListener);
	}
}
