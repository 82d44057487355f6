package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Displays a popup menu on right-click (or platform popup trigger) at cursor position.
 */
class ContextMenuMouseListener extends MouseAdapter {
	private final JPopupMenu menu;
	ContextMenuMouseListener(JPopupMenu menu) {
		this.menu = menu;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	private void showPopup(MouseEvent e) {
		menu.show(e.getComponent(), e.getX(), e.getY());
	}
}
