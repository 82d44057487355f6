package unnamed;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders the entries of a {@link DirectoryComboBox}: a project folder by its name (its key as tooltip), a row of
 * texts (name, label, key) by its label.
 */
class DirectoryCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		Object shown = value;
		String tooltip = null;
		if (value instanceof ProjectFolder) {
			ProjectFolder folder = (ProjectFolder) value;
			shown = folder.getName();
			tooltip = folder.getFolderKey(true);
		} else if (value instanceof String[]) {
			String[] row = (String[]) value;
			// Shows the label, or the only text when the row has one, or nothing when the row is
			// empty.
			shown = row.length > 1 ? row[1] : row.length == 1 ? row[0] : "";
			tooltip = row.length > 2 ? row[2] : null;
		}
		super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
		// The tooltip is set on every call because the renderer is reused, so a null clears one
		// left by an earlier cell.
		setToolTipText(tooltip);
		return this;
	}
}
