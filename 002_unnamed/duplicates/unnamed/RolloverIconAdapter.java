/*
 * While the pointer is over the toggle, its normal icon becomes the rollover icon; on exit the
 * disabled icon goes back, so that serves as its resting look.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RolloverIconAdapter extends MouseAdapter {
	final SplitViewToolBar button;

	RolloverIconAdapter(SplitViewToolBar button) {
		this.button = button;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		button.modeToggle.setIcon(button.modeToggle.getRolloverIcon());
	}

	@Override
	public void mouseExited(MouseEvent e) {
		button.modeToggle.setIcon(button.modeToggle.getDisabledIcon());
	}
}
