package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * The rows of a reservation window's table: one reservation a row. Its cells are not edited in
 * place; the window's pickers and the table's click listener change them.
 */
class ReservationTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;

    final ReservationFrame owner;

    ReservationTableModel(ReservationFrame owner, Object[][] data, Object[] columnNames) {
        super(data, columnNames);
        this.owner = owner;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Always false, so the table never starts a cell editor, whatever the row or column.
        return false;
    }
}
