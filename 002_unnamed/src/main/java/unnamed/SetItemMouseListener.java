/*
 * Turns the toolbar's view toward one fixed FaceDirection on each mouse press. A hand cursor shows
 * while the pointer is over the component, and the registry default cursor name returns on exit.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SetItemMouseListener extends MouseAdapter {
	final ViewToolbar owner;
	private final FaceDirection item;

	SetItemMouseListener(ViewToolbar toolbar, FaceDirection direction) {
		owner = toolbar;
		item = direction;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.view.turn(item);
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
