package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Draws the coordinate formats of the transform bar's combo box: each under its name and extension, the selected row
 * in bold, and the format the registry has chosen in orange.
 */
class PresetRenderer extends BasicComboBoxRenderer {

    private static final long serialVersionUID = 1L;

    private static final Color ACTIVE_COLOR = Color.ORANGE;

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // The base renderer sets the selection colours first, so the orange set below overrides
        // them for the chosen format.
        Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof FileFormat format) {
            FileFormat current = Registry2.getInstance().getDefaultFormat();
            // The font is set on every call because the same component draws every row.
            setFont(getFont().deriveFont(isSelected ? Font.BOLD : Font.PLAIN));
            if (format == current) {
                setForeground(ACTIVE_COLOR);
            }
            // The name, then the extension after a dot, in parentheses.
            setText(format.name() + " (." + format.getExtension() + ")");
        }
        return c;
    }
}
