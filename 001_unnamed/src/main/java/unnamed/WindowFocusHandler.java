/*
 * Sets the owner's keysBlocked flag to true when its window gains focus and back to false when it
 * loses focus.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 * Tracks focus changes of the owner frame.
 */
class WindowFocusHandler implements WindowFocusListener {
	
	final MainFrame2 owner;
	
	WindowFocusHandler(MainFrame2 owner) {
		this.owner = owner;
	}
	@Override
	public void windowGainedFocus(WindowEvent e) {
		owner.keysBlocked = true;
	}
	@Override
	public void windowLostFocus(WindowEvent e) {
		owner.keysBlocked = false;
	}
}
