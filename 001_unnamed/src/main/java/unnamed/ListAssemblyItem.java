package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The list assembly of a node: a table with a row for each part (child node) of the node and a column for each of
 * the given properties, showing the part's value of that property.
 */
public class ListAssemblyItem extends BooleanSetting {

    private final List<PropertyKey> columns;

    public ListAssemblyItem(LocalizedString label, PropertyKey key, Bindable parent, List<PropertyKey> columns,
            ConfigBase view) {
        super(label, key, parent, view);
        // The list is copied, so later changes to the caller's list don't change the columns; null
        // gives a table without columns.
        this.columns = columns != null ? new ArrayList<>(columns) : new ArrayList<>();
    }

    /** The properties shown, one a column. */
    public List<PropertyKey> getColumns() {
        return columns;
    }

    /** The parts listed: the children of the node; none for an owner that is not a node. */
    public List<FileNode> getRows() {
        return parent instanceof FileNode ? ((FileNode) parent).getChildren() : new ArrayList<>();
    }

    /** The table of the parts' values, read each time it is shown. */
    @Override
    public JComponent getComponent() {
        // The rows are fetched once for each component built. Cell values are read from them each
        // time the table asks for one.
        List<FileNode> rows = getRows();
        JTable table = new JTable(new AbstractTableModel() {
            private static final long serialVersionUID = 1L;

            @Override
            public int getRowCount() {
                return rows.size();
            }

            @Override
            public int getColumnCount() {
                return columns.size();
            }

            @Override
            public String getColumnName(int column) {
                return columns.get(column).getLabel();
            }

            @Override
            public Object getValueAt(int row, int column) {
                return rows.get(row).get(columns.get(column));
            }
        });
        // The table fills the viewport, so an empty table still covers the whole scroll pane.
        table.setFillsViewportHeight(true);
        return new JScrollPane(table);
    }

    /** Writes a line for each part: the values of its columns, at the given indent. */
    @Override
    public boolean accepts(List<String> output, int indent) {
        // An owner that is not a node writes no lines, and the method still returns true.
        for (FileNode row : getRows()) {
            List<String> values = new ArrayList<>();
            for (PropertyKey column : columns) {
                // Each value is written as its key name and value, such as "LOCK=true"; a null
                // value prints as "null".
                values.add(column.name() + "=" + row.get(column));
            }
            output.add(TextUtils.indent(indent) + String.join(", ", values));
        }
        return true;
    }
}
