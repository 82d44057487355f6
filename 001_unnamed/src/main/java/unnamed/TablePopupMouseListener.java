/*
 * On every mouse release over the table, shows the popup menu at the cursor. When the release is
 * the popup trigger, it also selects the row under the cursor.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/** Shows popup menu and selects row under right-click. */
class TablePopupMouseListener extends MouseAdapter {
	private final JTable table;
	private final JPopupMenu popupMenu;

	TablePopupMouseListener(JTable table, JPopupMenu menu) {
		this.table = table;
		this.popupMenu = menu;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// showPopup runs before the popup-trigger check, so a release of any button shows the
		// menu.
		showPopup(e);
		if (e.isPopupTrigger()) {
			int r = table.rowAtPoint(e.getPoint());
			int c = table.columnAtPoint(e.getPoint());
			// An already selected row is left alone, so a multi-row selection survives a
			// right-click inside it; otherwise changeSelection with false, false replaces the
			// selection.
			if (!table.isRowSelected(r)) {
				table.changeSelection(r, c, false, false);
			}
		}
	}

	private void showPopup(MouseEvent e) {
		popupMenu.show(e.getComponent(), e.getX(), e.getY());
	}
}
