package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cells of a task table column with the component that the table's panel keeps for that cell: the row's
 * component of a {@link DataTablePanel} (kept by task name and column), or the column's button of a
 * {@link ResultTablePanel}. A cell without a component is rendered as text.
 */
public class TextCellRenderer extends DefaultTableCellRenderer {

    /** Finds the component of a cell, given by its row and column in the table's model. */
    private interface CellLookup {
        Object find(JTable table, int modelRow, int modelColumn);
    }

    private final CellLookup lookup;

    public TextCellRenderer(DataTablePanel host) {
        this.lookup = (table, row, column) -> {
            // Column 0 of the model holds the row's task. Rows whose first cell is not a
            // background task get no component.
            Object task = table.getModel().getValueAt(row, 0);
            if (!(task instanceof BackgroundTask) || host.rowComponents == null) {
                return null;
            }
            // The key is the task name followed by the model column number, so task "scan" in
            // column 3 looks up "scan3".
            return host.rowComponents.get(((BackgroundTask) task).getName() + "" + column);
        };
    }

    public TextCellRenderer(ResultTablePanel host) {
        // The lookup uses only the model column, so every row of a column shows the same button.
        this.lookup = (table, row, column) ->
            host.buttonsByColumn == null ? null : host.buttonsByColumn.get(Integer.valueOf(column));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        // The default label is configured first and is the fallback when the panel has no
        // component for the cell.
        Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // View indices are turned into model indices, so sorting rows or moving columns still
        // finds each cell's component.
        Object cell = lookup.find(table, table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column));
        return cell instanceof Component ? (Component) cell : comp;
    }
}
