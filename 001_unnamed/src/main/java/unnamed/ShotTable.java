package unnamed;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * The table of the camera shots of a frame (a {@link CameraEditorPanel} or the camera shot dialog): one shot a row, one selected at a
 * time, filling the height of its scroll pane.
 */
class ShotTable extends JTable {

    final JFrame owner;

    ShotTable(JFrame owner, TableModel model) {
        super(model);
        this.owner = owner;
        // Single selection means getSelectedId always names at most one shot.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setFillsViewportHeight(true);
        // Only column reordering is turned off. getSelectedId reads the model's column 0, so the
        // id column stays first.
        getTableHeader().setReorderingAllowed(false);
    }

    /** The id (first column) of the selected shot; null when none is selected. */
    public Object getSelectedId() {
        int row = getSelectedRow();
        // Converting the view row to a model row keeps the right shot when the table is sorted or
        // filtered.
        return row >= 0 ? getModel().getValueAt(convertRowIndexToModel(row), 0) : null;
    }
}
