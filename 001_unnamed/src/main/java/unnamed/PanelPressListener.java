/*
 * On a mouse press, hides the blinking button's overlay panel, but only while an overlay is
 * present, so a press with no panel does nothing.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PanelPressListener extends MouseAdapter {
	final BlinkingFolderButton owner;

	PanelPressListener(BlinkingFolderButton blinkingButton) {
		owner = blinkingButton;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (owner.overlay != null)
			owner.hidePanel();
	}
}
