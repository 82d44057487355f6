/*
 * Sets the layout toggle's shown icon to its rollover icon while the mouse is over it, and to its
 * disabled icon when the mouse leaves.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class IconRolloverListener extends MouseAdapter {
	final SplitPaneToolbar owner;

	IconRolloverListener(SplitPaneToolbar splitPaneToolbar) {
		owner = splitPaneToolbar;
	}

	public void mouseEntered(MouseEvent e) {
		owner.layoutToggle.setIcon(owner.layoutToggle
				.getRolloverIcon());
	}

	public void mouseExited(MouseEvent e) {
		owner.layoutToggle.setIcon(owner.layoutToggle
				.getDisabledIcon());
	}
}
