package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * The table of the poses of the transform list dialog: one row a pose, with its number, its label and
 * whether it takes the shortest path. Only the dialog's check column can be edited, as a check box.
 */
public class MatrixTableModel extends DefaultTableModel {
    private static final long serialVersionUID = 1L;

    private final TransformListDialog dialog;

    public MatrixTableModel(TransformListDialog dialog, Object[][] data, Object[] columnNames) {
        super(data, columnNames);
        this.dialog = dialog;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the check column is editable; the number and label cells are read-only.
        return column == dialog.checkColumn;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Boolean makes the JTable draw and edit this column as a check box, so its cells must
        // hold Boolean values.
        return column == dialog.checkColumn ? Boolean.class : Object.class;
    }
}
