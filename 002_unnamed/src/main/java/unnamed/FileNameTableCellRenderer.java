/*
 * Shows a short file name in a cell, with the full value as its tooltip: a Path shows its last
 * name element, and a String shows its base name without directory or extension.
 */
package unnamed;

import annotations.Nullable2;

import java.nio.file.Path;
import java.util.Objects;

import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.io.FilenameUtils;

public class FileNameTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	private static final String defaultText;
	static {
		defaultText = ("").intern();
	}

	public FileNameTableCellRenderer() { super(); }

	@Override
	public void setValue(@Nullable2 Object value) {
		// In test mode each branch falls through to the last two lines, so the cell ends with
		// defaultText and the value's string form as tooltip; other values, including null, always
		// end there.
		boolean isTestMode = EntryTable2.isTestMode();
		if (value instanceof Path) {
			Path path = (Path) value;
			this.setText(path.getFileName().toString());
			this.setToolTipText(path.toString());
			if (!isTestMode)
				return;
		}
		if (value instanceof String) {
			String text = (String) value;
			// Example: "dir/report.txt" gives "report".
			final String baseName = FilenameUtils.getBaseName(text);
			this.setText(baseName); // remove extraneous path info and extension from file name
			this.setToolTipText(text);
			if (!isTestMode)
				return;
		}
		this.setText(defaultText);
		this.setToolTipText(Objects.toString(value));
	}
}
