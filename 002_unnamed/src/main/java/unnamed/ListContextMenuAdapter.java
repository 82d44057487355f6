/*
 * Handles clicks on the item list only when it has entries. A right click shows the item menu at
 * the pointer and selects the row under it. Every such click is then reported to the host.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class ListContextMenuAdapter extends MouseAdapter {
	final ListMenuHost menuHost;

	ListContextMenuAdapter(ListMenuHost menuHost) {
		this.menuHost = menuHost;
	}

	@Override
	public void mouseClicked(MouseEvent mouseEvent) {
		if(menuHost.itemList.getModel().getSize() > 0) {
			if(SwingUtilities.isRightMouseButton(mouseEvent)) {
				menuHost.getItemMenu().show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
				menuHost.itemList.setSelectedIndex(menuHost.itemList.locationToIndex(mouseEvent.getPoint()));
			}
			menuHost.itemListClicked();
		}
	}
}
