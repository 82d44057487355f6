/*
 * Action that turns sorting on the table on or off to match the check box, reading the box's state
 * each time the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;

import org.jdesktop.swingx.JXTable;

class ToggleSortableAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	final TableFrame owner;
	ToggleSortableAction(TableFrame owner, String name,
			JXTable table, JCheckBox checkBox) {
		super(name);
		this.owner = owner;
		this.table = table;
		this.checkBox = checkBox;
	}
	private final JCheckBox checkBox;
	private final JXTable table;
	
	@Override
	public void actionPerformed(ActionEvent ignored) {
		// A selected box makes the table sortable and a cleared box disables sorting.
		table.setSortable(checkBox.isSelected());
	}
}
