package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cells of a custom column of a {@link ResultTablePanel} with the component that the panel keeps for the
 * cell (by the row's task and the column); a cell without one is rendered as text.
 */
public class ButtonCellRenderer extends DefaultTableCellRenderer {

    private final ResultTablePanel host;

    public ButtonCellRenderer(ResultTablePanel host) {
        this.host = host;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        // The default rendering is prepared first, so it can be the fallback for cells the panel
        // keeps no component for.
        Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // View indices are turned into model indices, so sorted rows and moved columns still find
        // their own cell's component.
        Component cell = host.getCellComponent(table.convertRowIndexToModel(row),
            table.convertColumnIndexToModel(column));
        return cell != null ? cell : comp;
    }
}
