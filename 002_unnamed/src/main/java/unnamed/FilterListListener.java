/*
 * Rebuilds a filtered string list on every change to the watched field. Items from the owner's
 * full list that contain the query are copied into a new model, which replaces the list's model.
 * The owner's OK button is then enabled only when matches exist and the owner's filter field is
 * not empty.
 */
package unnamed;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FilterListListener implements DocumentListener {
	final ListMenuHost owner;
	private final JTextField field;
	private final JList list;

	FilterListListener(ListMenuHost owner, JTextField field, JList list) {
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
		boolean active = DockableBase.isFilterActive();
		DefaultListModel filtered = new DefaultListModel<>();
		boolean flag = active;
		int index = 0;
		int checkBounds;
		if (!flag) {
			checkBounds = 0;
		} else {
			checkBounds = 1;
		}
		while (true) {
			if (checkBounds != 0) {
				// The new model is installed only after the whole source list has been scanned.
				if (index >= owner.allItems.getSize()) {
					this.list.setModel(filtered);
					owner.okButton.setEnabled(!filtered.isEmpty() && !owner.filterField.getText().isEmpty());
					return;
				}
				checkBounds = 0;
				continue;
			}
			String item = owner.allItems.getElementAt(index);
			// Matching ignores case and surrounding spaces: the query ' Ab' becomes 'ab', which
			// keeps 'CAB' and 'abc' but drops 'a b'.
			if (item.toLowerCase().contains(this.field.getText().toLowerCase().trim())) {
				filtered.addElement(item);
			}
			index++;
			checkBounds = 1;
		}
	}
}
