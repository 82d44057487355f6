/*
 * On mouse press, appends an entry labelled with the host's new-item label plus the formatted
 * current time. The entry carries that time and the selected entry's data. An entry must be
 * selected, and the model must be a DefaultListModel.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.DefaultListModel;

class NewListItemAdapter extends MouseAdapter {
	final ListMenuHost menuHost;

	NewListItemAdapter(ListMenuHost menuHost) {
		this.menuHost = menuHost;
	}

	@Override
	public void mousePressed(MouseEvent mouseEvent) {
		ListEntry selectedItem = menuHost.entryList.getSelectedValue();
		Date date = new Date();
		ListEntry newListItem = new ListEntry(ListMenuHost.newItemLabel + " " + menuHost.dateFormat.format(date), date, selectedItem.getData());
		((DefaultListModel<ListEntry>)menuHost.entryList.getModel()).addElement(newListItem);
	}
}
