package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

/**
 * A right click in the first column of a reservation window's table removes that reservation,
 * once confirmed, from the table and from the customer's reservations.
 */
class TableClickListener extends MouseAdapter {

    final ReservationFrame owner;

    TableClickListener(ReservationFrame owner) {
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Only the right button, BUTTON3, removes.
        if (e.getButton() != MouseEvent.BUTTON3) {
            return;
        }
        int row = owner.table.rowAtPoint(e.getPoint());
        int column = owner.table.columnAtPoint(e.getPoint());
        // rowAtPoint gives -1 outside any row.
        if (row < 0 || column != 0) {
            return;
        }
        // The id is read before the row goes and is compared as text with each reservation's id.
        String id = String.valueOf(owner.tableModel.getValueAt(row, 0));
        if (JOptionPane.showConfirmDialog(owner, "Remove reservation " + id + "?", "Remove reservation",
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        owner.tableModel.removeRow(row);
        if (owner.customer != null) {
            // Every reservation whose id text matches is removed, not only the first.
            owner.customer.getReservations().removeIf(r -> id.equals(String.valueOf(r.getId())));
        }
    }
}
