/*
 * Toggles navigation on the given WalkFlyView when clicked, then asks the toolbar to refresh its
 * buttons. Click, press and release are all consumed so parent components do not act on them.
 * Cursor changes go to the toolbar's view, which need not be the same object as the toggled view.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ViewToggleMouseListener extends MouseAdapter {
	final ViewToolbar owner;
	private final WalkFlyView view;

	ViewToggleMouseListener(ViewToolbar toolbar, WalkFlyView view) {
		owner = toolbar;
		this.view = view;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		boolean stillActive = view.isNavigating();
		// The new active state is the inverse of whether the view is navigating, so a navigating
		// view becomes inactive.
		view.setActive(!stillActive, true);
		e.consume();// prevent clobbering by other listeners
		// Refreshing after the state change lets the buttons show the new navigation state.
		owner.refreshButtonStates();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		e.consume();// prevent clobbering by parent
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		e.consume();// prevent clobbering by parent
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
