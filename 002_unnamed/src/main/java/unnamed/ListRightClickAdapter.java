/*
 * Shows the entry menu on a right click over a non-empty entry list and selects the row under the
 * pointer. The selection listener is detached for the whole handler and reattached at the end, so
 * selecting the row here does not trigger it.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

class ListRightClickAdapter extends MouseAdapter {
	final ListMenuHost menuHost;
	private final ListSelectionListener listener;

	ListRightClickAdapter(ListMenuHost menuHost, ListSelectionListener listener) {
		this.menuHost = menuHost;
		this.listener = listener;
	}

	@Override
	public void mouseClicked(MouseEvent mouseEvent) {
		int index;
		menuHost.entryList.removeListSelectionListener(listener);
		if(menuHost.entryList.getModel().getSize() > 0 && SwingUtilities.isRightMouseButton(mouseEvent)) {
			menuHost.getEntryMenu().show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
			index = menuHost.entryList.locationToIndex(mouseEvent.getPoint());
			if(index >= 0) {
				menuHost.entryList.setSelectedIndex(index);
			}
		}
		menuHost.entryList.addListSelectionListener(listener);
	}
}
