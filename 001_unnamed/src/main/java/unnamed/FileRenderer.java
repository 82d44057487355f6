/*
 * Renders File and Path list items by their last name element with the full path as tooltip; other
 * values render as the default does, without a tooltip.
 */
package unnamed;

import java.awt.Component;
import java.io.File;
import java.nio.file.Path;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows files in a list by their name, with the full path as the tooltip.
 */
public class FileRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        Object shown = value;
        String tooltip = null;
        if (value instanceof File file) {
            shown = file.getName();
            tooltip = file.getPath();
        } else if (value instanceof Path path) {
            // A root path has no file name, so its whole text is shown.
            shown = path.getFileName() != null ? path.getFileName().toString() : path.toString();
            tooltip = path.toString();
        }
        super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
        // Null for other values clears a tooltip left by the previous cell, since the same
        // component draws every cell.
        setToolTipText(tooltip);
        return this;
    }
}
