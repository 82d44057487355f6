package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Handles list interactions.
 * - Double-click: apply selection and refresh details.
 * - Popup trigger: select the item under the cursor and show context menu.
 */
class ListClickMouseListener extends MouseAdapter {
	final ImageChooserDialog owner;

	ListClickMouseListener(ImageChooserDialog owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			owner.applySelection();
			owner.refreshDetail();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		e.consume();
		int index = owner.list.locationToIndex(e.getPoint());
		owner.list.setSelectedIndex(index);
		owner.showContextMenu(e);
	}
}
