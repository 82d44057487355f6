package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Shows a table's popup menu on the platform's popup gesture, after selecting the row under the mouse when it is
 * not selected yet.
 */
class TableMouseHandler extends MouseAdapter {

    private final JTable table;

    TableMouseHandler(JTable table) {
        this.table = table;
    }

    /**
     * The popup gesture comes on press on some platforms and on release on others, so both are
     * checked.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        int row = table.rowAtPoint(e.getPoint());
        // rowAtPoint gives -1 below the last row. A row already in the selection keeps a multi-row
        // selection intact.
        if (row >= 0 && !table.isRowSelected(row)) {
            table.setRowSelectionInterval(row, row);
        }
        JPopupMenu menu = table.getComponentPopupMenu();
        if (menu != null) {
            menu.show(table, e.getX(), e.getY());
        }
    }
}
