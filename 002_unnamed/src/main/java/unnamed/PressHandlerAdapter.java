/*
 * On mouse press, asks the alert button to hide its popup, but only while it has a detail panel.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PressHandlerAdapter extends MouseAdapter {
	final AlertButton pressTarget;

	PressHandlerAdapter(AlertButton target) {
		this.pressTarget=target;
	}

	@Override
	public void mousePressed(MouseEvent mouseEvent) {
		if(pressTarget.detailPanel!=null) {
			pressTarget.hidePopup();
		}

	}
}
