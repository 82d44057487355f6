/*
 * Keeps the owning dialog's toolsEnabled flag in step with window focus, setting it true when the
 * window gains focus and false when it loses it.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusTracker2 implements WindowFocusListener {
    final AbstractToolDialog owner;

    WindowFocusTracker2(AbstractToolDialog abstractToolDialog) {
        this.owner = abstractToolDialog;
    }

    @Override
    public void windowGainedFocus(final WindowEvent windowEvent) {
        owner.toolsEnabled = true;
    }

    @Override
    public void windowLostFocus(final WindowEvent windowEvent) {
        owner.toolsEnabled = false;
    }
}
