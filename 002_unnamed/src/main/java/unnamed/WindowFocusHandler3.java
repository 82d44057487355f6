/*
 * Passes focus changes of one window to the session's focus manager. Gaining focus acquires it for
 * the owner window, and losing focus releases it.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusHandler3 implements WindowFocusListener {
    final java.awt.Window owner;

    private final Session source;

    WindowFocusHandler3(java.awt.Window owner, final Session source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void windowGainedFocus(WindowEvent event) {
        source.getFocusManager().acquire(owner);
    }

    @Override
    public void windowLostFocus(WindowEvent event) {
        source.getFocusManager().release(owner);
    }
}
