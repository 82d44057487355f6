/*
 * Renders list cells: a FileFormat value becomes its name with an extension pattern, any other
 * value passes through, and the default Swing renderer draws the result.
 */
package unnamed;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows file formats in a list: the format's name with its extension.
 */
public class ItemRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        Object shown = value;
        if (value instanceof FileFormat format) {
            // A format named TEXT with extension txt shows as "TEXT (*.txt)".
            shown = format.name() + " (*." + format.getExtension() + ")";
        }
        return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
    }
}
