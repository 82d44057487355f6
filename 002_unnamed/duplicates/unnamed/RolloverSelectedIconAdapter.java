/*
 * While the pointer is over the toggle, its selected icon becomes the rollover-selected icon; on
 * exit the disabled-selected icon is put back, so that is its resting selected look.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RolloverSelectedIconAdapter extends MouseAdapter {
	final SplitViewToolBar button;

	RolloverSelectedIconAdapter(SplitViewToolBar button) {
		this.button = button;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		button.modeToggle.setSelectedIcon(button.modeToggle.getRolloverSelectedIcon());
	}

	@Override
	public void mouseExited(MouseEvent e) {
		button.modeToggle.setSelectedIcon(button.modeToggle.getDisabledSelectedIcon());
	}
}
