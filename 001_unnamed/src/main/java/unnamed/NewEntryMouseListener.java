/*
 * On a mouse press, appends a new HistoryEntry to the history list's model. The entry is labelled
 * with DialogComponents.entryLabel plus the current time in the owner's date format, and it
 * carries the details of the selected entry.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.DefaultListModel;

/** Adds new entry based on selected one. */
class NewEntryMouseListener extends MouseAdapter {
	final DialogComponents owner;

	NewEntryMouseListener(DialogComponents owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		var sel = this.owner.historyList.getSelectedValue();
		// One Date serves as both the label text and the entry's timestamp, so the two match.
		var now = new Date();
		var ent = new HistoryEntry(
				DialogComponents.entryLabel + " " + this.owner.dateFormat.format(now),
				now,
				sel.getDetails());
		((DefaultListModel<HistoryEntry>) this.owner.historyList.getModel()).addElement(ent);
	}
}
