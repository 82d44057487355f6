/*
 * Renders each cell through the default label renderer and returns that same component whether or
 * not a PropertyMap was given.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public final class LabelTableCellRenderer extends DefaultTableCellRenderer {
	private PropertyMap source = null;

	public LabelTableCellRenderer(PropertyMap source) { this.source = source; }

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
		final Component component = super.getTableCellRendererComponent(table, value, isSelected,
						hasFocus, row, column);
		if (source == null)
			return component;
		final JLabel item = (JLabel) component;
		final TableModel model = table.getModel();
		// The view row index is used directly on the model, and column 0 is read whichever column
		// is being drawn.
		final Object e = model.getValueAt(row, 0);
		if (e instanceof BackgroundTask) {
			final BackgroundTask task = (BackgroundTask) e;
		}
		return component;
	}
}
