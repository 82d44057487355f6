/*
 * Turns a cell value into text, shows only its last path element, and keeps the whole text as the
 * tooltip. A value that is not a valid path, or has no file name, is shown in full.
 */
package unnamed;

import java.awt.Component;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a path in a table cell by its file name, with the full path as the tooltip.
 */
public class FileNameCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        String full = value == null ? "" : value.toString();
        String name = full;
        if (!full.isEmpty()) {
            try {
                // getFileName is null for a bare root such as "/", so the full text stays.
                Path fileName = Paths.get(full).getFileName();
                if (fileName != null) {
                    name = fileName.toString();
                }
            } catch (java.nio.file.InvalidPathException e) {
                name = full;
            }
        }
        super.getTableCellRendererComponent(table, name, isSelected, hasFocus, row, column);
        // An empty or null value gets no tooltip at all.
        setToolTipText(full.isEmpty() ? null : full);
        return this;
    }
}
