package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * The rows of a field shown as a table (the points of a path, for instance): text cells the field fills in, read in
 * the table and not edited there.
 */
public class FieldTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;

    /** The field whose values the table shows. */
    private final ValueBinding<?> owner;

    public FieldTableModel(ValueBinding<?> owner, Object[][] data, String[] columnNames) {
        super(data, columnNames);
        // The owner is only held and returned, never used by the model itself.
        this.owner = owner;
    }

    public ValueBinding<?> getOwner() {
        return owner;
    }

    /** The cells show the field's values as text; they are not edited in the table. */
    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Every column reports String, so the table renders each cell as text whatever object it
        // holds.
        return String.class;
    }
}
