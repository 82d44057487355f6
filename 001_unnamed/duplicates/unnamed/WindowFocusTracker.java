/*
 * Keeps the shared focused flag of a FocusOwner in step with window focus events, setting it true
 * when a window gains focus and false when it loses it.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 * Basic listener capable of tracking windows focus
 */
class WindowFocusTracker implements WindowFocusListener {

    final FocusOwner owner;

    WindowFocusTracker(FocusOwner owner) {
        this.owner = owner;
    }

    @Override
    public void windowGainedFocus(WindowEvent event) {
        owner.focused = true;
    }

    @Override
    public void windowLostFocus(WindowEvent event) {
        owner.focused = false;
    }

}
