package unnamed;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * The table of a booking window: one row is chosen at a time, and the columns keep their order,
 * since the click listener tells the columns apart by their index.
 */
class BookingTable extends JTable {

    private static final long serialVersionUID = 1L;

    final BookingFrame owner;

    BookingTable(BookingFrame owner, TableModel model) {
        super(model);
        this.owner = owner;
        // The click listener acts on one reservation, so only one row may be selected.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Column indexes must stay equal to the model's, because clicks are told apart by index.
        getTableHeader().setReorderingAllowed(false);
        setFillsViewportHeight(true);
    }
}
