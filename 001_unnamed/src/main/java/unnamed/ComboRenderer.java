package unnamed;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders combo box rows given as String arrays: the first cell is shown, the others (when present) make the tooltip.
 */
public class ComboRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        Object shown = value;
        String tooltip = null;
        if (value instanceof String[]) {
            String[] row = (String[]) value;
            // An empty array shows as empty text instead of failing on row[0].
            shown = row.length > 0 ? row[0] : "";
            // The cells after the first are joined with commas, so {"a", "b", "c"} gives the
            // tooltip "b, c".
            tooltip = row.length > 1 ? String.join(", ", java.util.Arrays.copyOfRange(row, 1, row.length)) : null;
        }
        Component component = super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
        // The tooltip is set on every call, and is null for a row that isn't an array, so a reused
        // renderer drops the previous row's tooltip.
        setToolTipText(tooltip);
        return component;
    }
}
