/*
 * Shows a popup menu over a table on every mouse release. On a platform popup trigger it also
 * moves the table selection to the clicked cell, unless that cell's row is already selected.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

// popup on table
class TablePopupMouseListener extends MouseAdapter {
	private final JPopupMenu popupMenu;
	private final JTable table;

	TablePopupMouseListener(JTable table, JPopupMenu popupMenu) {
		this.table = table;
		this.popupMenu = popupMenu;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		showPopup(e);
		if (e.isPopupTrigger()) {
			int row = table.rowAtPoint(e.getPoint());
			int column = table.columnAtPoint(e.getPoint());
			// Keeping an existing selection lets the popup act on several selected rows. Clicking
			// outside them replaces the selection with the clicked cell alone.
			if (!table.isRowSelected(row)) {
				table.changeSelection(row, column, false, false);
			}

		}
	}

	private void showPopup(MouseEvent e) {
		popupMenu.show(e.getComponent(), e.getX(), e.getY());
	}

}
