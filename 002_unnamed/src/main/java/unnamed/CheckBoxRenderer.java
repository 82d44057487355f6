/*
 * Draws Boolean table cells with one centered JCheckBox reused for every cell, so each call resets
 * its background, enabled state and selection.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class CheckBoxRenderer implements TableCellRenderer {

	private final JCheckBox checkBox;

	public CheckBoxRenderer() {
		checkBox = new JCheckBox();
		checkBox.setHorizontalAlignment(JLabel.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		if (isSelected) {
			checkBox.setBackground(table.getSelectionBackground());
		} else {
			checkBox.setBackground(table.getBackground());
		}
		// Greyed out where the table reports the cell as not editable.
		checkBox.setEnabled(table.isCellEditable(row, column));
		// null shows as unchecked; a non-Boolean value throws ClassCastException.
		checkBox.setSelected((value != null && ((Boolean) value).booleanValue()));
		return checkBox;
	}
}
