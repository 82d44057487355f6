package unnamed;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows the rows of a {@link KeyedComboBox}: each row is {label, description, key}; the label is shown and the
 * description is the tooltip.
 */
public class KeyedCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        Object shown = value;
        String tooltip = null;
        if (value instanceof String[] row) {
            // An empty row shows empty text and no tooltip. A value that is not a String[] is
            // shown as it is.
            shown = row.length > 0 ? row[0] : "";
            tooltip = row.length > 1 ? row[1] : null;
        }
        super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
        // A null tooltip clears the previous row's tooltip, since this one component draws every
        // row.
        setToolTipText(tooltip);
        return this;
    }
}
