/*
 * On any mouse press, hides the frame's popup if one is active; with no active popup the press
 * changes nothing.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PressClearAdapter extends MouseAdapter {
	final ItemListFrame2 pressTarget;

	PressClearAdapter(ItemListFrame2 pressTarget) {
		this.pressTarget = pressTarget;
	}

	@Override
	public void mousePressed(MouseEvent mouseEvent) {
		if(pressTarget.activePopup!=null) {
			pressTarget.hidePopup();
		}

	}
}
