/*
 * On a mouse press, hides one menu item and shows the other, so the pair behaves like a two-state
 * toggle.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

/**
 * Simulates radio/check state by toggling visibility of two menu items on press.
 */
class ItemSwapMouseListener extends MouseAdapter {
	final DialogComponents owner;
	private final JMenuItem hideItem;
	private final JMenuItem showItem;

	ItemSwapMouseListener(DialogComponents owner, JMenuItem hideItem, JMenuItem revealItem) {
		this.owner = owner;
		this.hideItem = hideItem;
		this.showItem = revealItem;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		this.hideItem.setVisible(false);
		// hideItem was hidden on the line above, so isVisible is false here and showItem is made
		// visible on every press.
		this.showItem.setVisible(!this.hideItem.isVisible());
	}
}
