package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the status cell of the file table: the row's last status message (the status code when there is none),
 * centered, with the processing progress as tooltip.
 */
class StatusRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    final FileTablePanel style;

    StatusRenderer(FileTablePanel style) {
	super();
	this.style = style;
	setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	Object shown = value;
	String tip = null;
	FileTableModel model = style.getModel2();
	if (model != null && row >= 0) {
	    // The view row is converted, because sorting or filtering makes view and model order
	    // differ.
	    int modelRow = table.convertRowIndexToModel(row);
	    // Guards against a view row that lies past the model's rows.
	    if (modelRow < model.getRowCount()) {
		Environment item = model.getItem(modelRow);
		if (item.getStatusText() != null && !item.getStatusText().isEmpty()) {
		    shown = item.getStatusText();
		}
		// Example: progress 40 shows the tooltip "40%".
		tip = item.getProgress() + "%";
	    }
	}
	super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
	// Set after super, and to null for rows without an item, because one renderer instance serves
	// every cell.
	setToolTipText(tip);
	return this;
    }
}
