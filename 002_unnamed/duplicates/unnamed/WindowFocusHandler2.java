package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 * Listens for window focus gain/loss events and notifies the event bus.
 */
class WindowFocusHandler2 implements WindowFocusListener {

	/** The owner form whose event bus will receive focus events. */
	final BasePanel owner;

    /**
     * Creates a new WindowFocusHandler.
     *
     * @param owner the form that owns the event bus to notify
     */
	WindowFocusHandler2(BasePanel owner) {
		this.owner = owner;
	}

    /**
     * Called when the window loses focus.
     *
     * @param e the window event (not used directly)
     */
	@Override
	public void windowLostFocus(WindowEvent e) {
		owner.eventBus.onWindowFocusLost(owner);
	}

    /**
     * Called when the window gains focus.
     *
     * @param e the window event (not used directly)
     */
	@Override
	public void windowGainedFocus(WindowEvent e) {
		owner.eventBus.onWindowFocusGained(owner);
	}
}
