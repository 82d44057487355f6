/*
 * Renders a download row's progress. A positive progress value returns the row's own progress bar,
 * set to that percentage. Zero or a negative value is looked up in ProfileLoader.statuses and
 * shown as that status's label, in red unless the status is READY. Row data comes from the
 * DownloadTable given at construction.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ProgressTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	final DownloadTable model;
	private static final String err;
	static {
		err = ("").intern();
	}

	public ProgressTableCellRenderer(DownloadTable model) { this.model = model; }

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int col) {
		String message = "";
		try {
			// The view row is used directly as the DownloadTable row index.
			ProfileLoader entryValue = model.getRow(row);
			ProgressHandle progressHandle = entryValue.getProgressHandle();
			int percent = entryValue.getProgress();
			// On this renderer setForeground also stores the colour for unselected cells, so each
			// call resets it to black before a status may turn it red.
			setForeground(Color.BLACK);
			if (percent > 0) {
				// Values above 100 are clamped, so 130 shows a full bar.
				if (percent > 100)
					percent = 100;
				progressHandle.getProgressBar().setValue(percent);
				return progressHandle.getProgressBar();
			}
			// zero or negative values index the status list
			if (percent <= 0 && ProfileLoader.statuses[percent*-1] != null) {
				message = ProfileLoader.statuses[percent*-1].getLabel();
				if (ProfileLoader.statuses[percent*-1] != DownloadStatus.READY)
					setForeground(Color.RED);
			}
		} catch (Exception e) {
			Log.logger.error(err + e.toString());
		}
		super.getTableCellRendererComponent(table, message, isSelected, hasFocus, row, col);
		return this;
	}
}
