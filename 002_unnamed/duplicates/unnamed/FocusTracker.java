/*
 * Keeps the owner's navigationKeysBlocked flag in step with window focus: it is set while the
 * window has focus and cleared once focus leaves.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class FocusTracker implements WindowFocusListener {
    final MainFrame owner;

    FocusTracker(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void windowGainedFocus(WindowEvent event) {
        this.owner.navigationKeysBlocked = true;
    }

    @Override
    public void windowLostFocus(WindowEvent event) {
        this.owner.navigationKeysBlocked = false;
    }
}
