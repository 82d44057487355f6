/*
 * Runs each time a popup menu is about to open: it shows the first item and sets the second to the
 * opposite visibility, leaving close and cancel events unhandled.
 */
package unnamed;

import javax.swing.JMenuItem;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Shows the correct drop-down menu.
 */
class MenuVisibilityListener implements PopupMenuListener {
	final ListMenuHost owner;
	private final JMenuItem first;
	private final JMenuItem second;

	MenuVisibilityListener(ListMenuHost owner, JMenuItem first, JMenuItem second) {
		this.owner = owner;
		this.first = first;
		this.second = second;
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		first.setVisible(true);
		// Since first is visible at this point, second is hidden every time.
		second.setVisible(!first.isVisible());
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {

	}
}
