package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 * Tells the event bus of a dialog frame when the frame gains or loses the focus: while it has the focus the frame is
 * registered with the application (so its key filter is asked first), once it loses it the frame is let go.
 */
class DialogFocusHandler implements WindowFocusListener {

	/** The frame whose event bus hears of the focus. */
	final DialogFrame owner;

	DialogFocusHandler(DialogFrame owner) {
		this.owner = owner;
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
		// A frame without an event bus is passed over. The bus is asked for again on each event,
		// not kept.
		if (owner.getEventBus() != null) {
			owner.getEventBus().unregister(owner);
		}
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		if (owner.getEventBus() != null) {
			// Pairs with the unregister on loss of focus.
			owner.getEventBus().register(owner);
		}
	}
}
