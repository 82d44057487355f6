/*
 * Filters the owner's object list on every change to the watched field. Each entry is cast to
 * PropertyKey and kept when its lowercased toString contains the trimmed, lowercased field text.
 * The kept entries, in their original order, become the list's new model.
 */
package unnamed;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FilterObjectListListener implements DocumentListener {
	final ListMenuHost owner;
	private final JTextField field;
	private final JList list;

	FilterObjectListListener(ListMenuHost owner, JTextField field, JList list) {
		this.owner = owner;
		this.field = field;
		this.list = list;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		applyFilter();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		applyFilter();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		applyFilter();
	}

	private void applyFilter() {
		DefaultListModel filtered = new DefaultListModel<>();
		boolean inverted = DockableBase.isFilterInverted();
		DefaultListModel source = this.owner.allObjects;
		boolean flag = inverted;
		int index = 0;
		int checkBounds;
		if (flag) {
			checkBounds = 0;
		} else {
			checkBounds = 1;
		}
		while (true) {
			if (checkBounds != 0) {
				if (index >= source.getSize()) {
					// Unlike the string-list filter, no button state is updated here.
					this.list.setModel(filtered);
					return;
				}
				checkBounds = 0;
				continue;
			}
			// Every element of allObjects must be a PropertyKey, or this cast throws.
			PropertyKey item = (PropertyKey) source.getElementAt(index);
			// Example: the query ' Size ' becomes 'size', so a key printing as 'FontSize' is kept.
			if (item.toString().toLowerCase().contains(this.field.getText().toLowerCase().trim())) {
				filtered.addElement(item);
			}
			index++;
			checkBounds = 1;
		}
	}
}
