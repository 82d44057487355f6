/*
 * Confirms the picker dialog's selection on any click whose count is above one, such as a double
 * click, but only while the dialog reports a selection.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Confirms the selected item when list is double-clicked.
 */
class DoubleClickMouseListener extends MouseAdapter {
	final ProjectPickerDialog owner;

	DoubleClickMouseListener(ProjectPickerDialog owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() > 1 && owner.hasSelection()) {
			owner.confirmSelection();
		}
	}
}
