/*
 * Whenever the frame's window gains or loses focus, marks the frame's command handler active and
 * clears its active dockable.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class FocusRefreshListener implements WindowFocusListener {
	final CommandFrame frame;

	FocusRefreshListener(CommandFrame frame) {
		this.frame = frame;
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		frame.commandHandler.setActive(true);
		
		frame.commandHandler.setActiveDockable(null);
			
		
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
		// Same calls as on gain, so any focus change leaves this state.
		frame.commandHandler.setActive(true);
		
		frame.commandHandler.setActiveDockable(null);
		
	}
}
