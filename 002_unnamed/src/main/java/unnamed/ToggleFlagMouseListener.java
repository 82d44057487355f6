/*
 * Expands the toolbar on mouse press by clearing its collapsed state. Hovering shows a hand
 * cursor, and leaving restores the default cursor name.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ToggleFlagMouseListener extends MouseAdapter {
	final ViewToolbar owner;

	ToggleFlagMouseListener(ViewToolbar toolbar) {
		owner = toolbar;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Always passes false, so repeated presses keep the toolbar expanded instead of toggling
		// it.
		owner.setCollapsed(false);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		owner.view.setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		owner.view.setCursorName(CursorRegistry.defaultCursorName);
	}

}
