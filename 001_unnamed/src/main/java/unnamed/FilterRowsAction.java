/*
 * Action that filters the table's rows by a regular expression typed into a text field, matched
 * against the table's first column.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.sort.RowFilters;

class FilterRowsAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	final TableFrame owner;
	FilterRowsAction(TableFrame owner, String name,
			JTextField tf, JXTable table) {
		super(name);
		this.owner = owner;
		this.field = tf;
		this.table = table;
	}

	private final JTextField field;
	private final JXTable table;

	@Override
	public void actionPerformed(ActionEvent ignored) {
		int[] flags = TableFrame.getFlags();
		// Trimming means whitespace-only input counts as empty and takes the branch that clears
		// the filter.
		String pattern = field.getText().trim();
		if (pattern.length() > 0) {
			// Column index 0 is the first column, so typing ab keeps only rows whose first-column
			// value matches the pattern ab.
			table.setRowFilter(RowFilters.regexFilter(0, pattern));
			if (flags != null) {
				return;
			}
		}
		table.setRowFilter(null);
	}
}
