/*
 * Draws boolean table cells with one shared, centered JCheckBox, which is reconfigured for each
 * cell. Its background follows selection, its enabled state follows the table's editability, and a
 * null value shows as unchecked.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class CheckBoxCellRenderer implements TableCellRenderer {
    /**
     * The same instance is returned for every cell, so each call must reset every property it
     * uses.
     */
    private final JCheckBox checkBox = new JCheckBox();

    public CheckBoxCellRenderer() {
        checkBox.setHorizontalAlignment(JCheckBox.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        Color background = isSelected ? table.getSelectionBackground() : table
                .getBackground();

        checkBox.setBackground(background);
        checkBox.setEnabled(table.isCellEditable(row, column));
        checkBox.setSelected(value != null && (boolean) value);
        return checkBox;
    }

}
