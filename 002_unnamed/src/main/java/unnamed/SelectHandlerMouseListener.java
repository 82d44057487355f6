/*
 * Applies one fixed MoveDirection to the toolbar's view on each mouse press. A hand cursor shows
 * while hovering, and the registry default cursor name is restored on exit.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SelectHandlerMouseListener extends MouseAdapter {
	final ViewToolbar owner;
	private final MoveDirection handler;

	SelectHandlerMouseListener(ViewToolbar toolbar, MoveDirection direction) {
		owner = toolbar;
		handler = direction;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Acting on press rather than click makes it fire even if the pointer moves before
		// release.
		handler.apply(owner.view);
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
