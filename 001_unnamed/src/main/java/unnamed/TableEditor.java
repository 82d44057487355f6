package unnamed;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows a list property as a table: one row per item of the list, one column per column key of the property,
 * each cell the item's value of that key. The cells are read only.
 */
public class TableEditor extends TablePanel {

    protected TableEditor(ContextItem context) {
        super(context);
    }

    @Override
    protected JTable createTable() {
        JTable table = new JTable();
        // Only horizontal lines between rows are drawn.
        table.setShowGrid(false);
        table.setShowHorizontalLines(true);
        table.setRowSelectionAllowed(true);
        return table;
    }

    @Override
    protected void refresh(TypedValue value) {
        // The table is made on the first refresh if it does not exist yet.
        if (this.table == null) {
            this.table = this.createTable();
        }
        // No value, or a value that is not a list, gives an empty table with only the headers.
        List<?> items = value != null && value.getValue() instanceof List<?> list ? list : List.of();
        List<ColumnKey> columnKeys = this.getContext().getColumnKeys();
        // Indexed as rows[item][column]: 3 items and 2 keys give a 3 by 2 array.
        Object[][] rows = new Object[items.size()][columnKeys.size()];
        for (int row = 0; row < items.size(); row++) {
            for (int column = 0; column < columnKeys.size(); column++) {
                rows[row][column] = valueOf(items.get(row), columnKeys.get(column));
            }
        }
        // The key labels, in the same order as the cells.
        Object[] headers = columnKeys.stream().map(ColumnKey::getLabel).toArray();
        // A new model on every refresh replaces rows and columns together.
        this.table.setModel(new DefaultTableModel(rows, headers) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Edits in the table never reach the items.
                return false;
            }
        });
    }

    /** The item's value of the column: a campaign's value, else the property of a bindable item. */
    private static Object valueOf(Object item, ColumnKey key) {
        // Geometry2 is checked first, so an item that is also Bindable is read through getValue.
        if (item instanceof Geometry2 geometry) {
            return geometry.getValue(key);
        }
        if (item instanceof Bindable bindable) {
            return bindable.get(key);
        }
        // Other items show an empty cell.
        return null;
    }

    @Override
    protected TypedValue readValue() {
        Bindable source = this.getSource();
        // No source gives null. Otherwise the whole list under the context's key is returned as a
        // FULL_LIST value.
        return source == null ? null : new TypedValue(EventType.FULL_LIST, source.get(this.getContext().getKey()));
    }
}
