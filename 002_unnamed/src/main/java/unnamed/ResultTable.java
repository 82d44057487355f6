package unnamed;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A table of results, one row for each result, kept in a {@link DefaultTableModel}.
 */
public class ResultTable extends JTable {

    private static final long serialVersionUID = 1L;

    /** The frame whose results the table shows, or null. */
    final StructureFrame owner;

    public ResultTable() {
        this(null, new DefaultTableModel());
    }

    public ResultTable(StructureFrame owner, DefaultTableModel model) {
        super(model);
        this.owner = owner;
    }

    /** Gives the table a new, empty model with these columns. */
    public void setColumnNames(String[] columnNames) {
        // The new model starts with no rows, and later rows go into it.
        setModel(new DefaultTableModel(columnNames, 0));
    }

    /** The model that holds the table's rows. */
    public DefaultTableModel getDataModel() {
        // The cast throws ClassCastException if a model other than a DefaultTableModel was set.
        return (DefaultTableModel) getModel();
    }

    /** Selects exactly these rows; rows the table doesn't have are left out. */
    public void setSelectedRows(int[] rows) {
        clearSelection();
        for (int row : rows) {
            // Out-of-range indexes are skipped; passing them to addRowSelectionInterval would
            // throw IllegalArgumentException.
            if (row >= 0 && row < getRowCount()) {
                addRowSelectionInterval(row, row);
            }
        }
    }
}
