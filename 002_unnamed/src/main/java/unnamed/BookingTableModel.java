package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * The rows of a booking window's table: one reservation a row. Its cells are not edited in place;
 * the window's pickers and the table's click listener change them.
 */
class BookingTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;

    final BookingFrame owner;

    BookingTableModel(BookingFrame owner, Object[][] data, Object[] columnNames) {
        super(data, columnNames);
        this.owner = owner;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Always false, so a double-click never opens an in-place editor.
        return false;
    }
}
