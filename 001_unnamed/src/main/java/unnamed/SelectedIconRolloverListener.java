/*
 * Sets the toggle's selected-state icon to its rollover-selected icon when the mouse enters, and
 * to its disabled-selected icon when it leaves, so a selected toggle also shows a rollover.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SelectedIconRolloverListener extends MouseAdapter {
	final SplitPaneToolbar owner;

	SelectedIconRolloverListener(SplitPaneToolbar splitPaneToolbar) {
		owner = splitPaneToolbar;
	}

	public void mouseEntered(MouseEvent e) {
		owner.layoutToggle.setSelectedIcon(owner.layoutToggle
				.getRolloverSelectedIcon());
	}

	public void mouseExited(MouseEvent e) {
		owner.layoutToggle.setSelectedIcon(owner.layoutToggle
				.getDisabledSelectedIcon());
	}
}
