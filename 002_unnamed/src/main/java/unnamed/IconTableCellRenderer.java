/*
 * Renders a FileValue cell as a centred icon scaled to 20 with the value's tooltip and blank text,
 * using the same renderer instance for every cell.
 */
package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class IconTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	@SuppressWarnings("unused")
	final DownloadTable model;
	private static final String err;
	static {
		err = ("").intern();
	}

	IconTableCellRenderer(DownloadTable model) { this.model = model; }

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int col) {
		try {
			String message = "";
			String iconName = "";
			String tooltip = "";
			// A value that is not a FileValue, or any failure loading the icon, is logged and
			// skipped, so the cell keeps the icon and tooltip this shared renderer last held.
			message = ((FileValue) value).getTooltip();
			iconName = ((FileValue) value).getIconName();
			this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
			this.setToolTipText(message);
			this.setIcon(ImageIcons.loadScaledIcon(iconName, 20));
			this.setHorizontalAlignment(SwingConstants.CENTER);
		} catch (Exception e) {
			Log.logger.error(err + e.toString());
		}
		// The superclass call sets colours, focus border and blank text, while the icon, tooltip
		// and alignment set above remain.
		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
		return this;
	}
}
