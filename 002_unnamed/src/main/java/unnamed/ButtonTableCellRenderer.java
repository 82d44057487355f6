/*
 * Renders table cells with the default text renderer, except that a column with a button in the
 * host panel's columnButtons lookup shows that button instead, inside a panel with a blue
 * background.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ButtonTableCellRenderer extends DefaultTableCellRenderer {

	final DataTablePanel host;
	public ButtonTableCellRenderer(DataTablePanel host) {
		super();
		this.host =host;
	}
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
						row, column);
		if(host.columnButtons == null) {
			return comp;
		}
		// The view column index passed by the table is the lookup key; a null lookup or no entry
		// for the column keeps the plain default component.
		JButton button = (JButton) host.columnButtons.get(column);
		if(button == null) {
			return comp;
		}
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.BLUE);
		panel.add(button);
		return panel;
	}
}
