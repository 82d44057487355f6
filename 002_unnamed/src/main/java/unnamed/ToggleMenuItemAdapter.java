/*
 * On mouse press, the first menu item is hidden and the second shown; the second's visibility is
 * read from the first just after hiding it.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

class ToggleMenuItemAdapter extends MouseAdapter{
	final ListMenuHost menu;
	private final JMenuItem first, second;
	
	ToggleMenuItemAdapter(ListMenuHost menu, JMenuItem first, JMenuItem second) {
		this.menu = menu;
		this.first = first;
		this.second = second;
	}

	@Override
	public void mousePressed(MouseEvent mouseEvent) {
		first.setVisible(false);
		second.setVisible(!first.isVisible());
	}
}
