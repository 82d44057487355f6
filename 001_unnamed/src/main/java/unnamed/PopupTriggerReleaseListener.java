/*
 * Opens the menu at the mouse location on whichever press or release the platform reports as the
 * popup trigger. Checking both events covers platforms that trigger on either one.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class PopupTriggerReleaseListener extends MouseAdapter {
	private final JPopupMenu menu;

	PopupTriggerReleaseListener(JPopupMenu menu) {
		this.menu = menu;
	}

	public void mousePressed(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}

		showPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}

		showPopup(e);
	}

	private void showPopup(MouseEvent e) {
		menu.show(e
				.getComponent(), e.getX(), e.getY());
	}
}
