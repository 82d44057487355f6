/*
 * On mouse press, hides the first menu item and shows the second; since first was just hidden,
 * !first.isVisible() is always true.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

class SwapMenuItemAdapter extends MouseAdapter{
	final ListMenuHost menuHost;
	private final JMenuItem first, second;
	
	SwapMenuItemAdapter(ListMenuHost menuHost, JMenuItem first, JMenuItem second) {
		this.menuHost = menuHost;
		this.first = first;
		this.second = second;
	}

	@Override
	public void mousePressed(MouseEvent mouseEvent) {
		first.setVisible(false);
		second.setVisible(!first.isVisible());
	}
}
