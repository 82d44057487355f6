/*
 * On closing, removes the panel's key filter from the current application context, then sets the
 * panel's result value to -1.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingGroupListener extends WindowAdapter {
    final ShowablePanelA owner;

    WindowClosingGroupListener(ShowablePanelA ld) {
        this.owner = ld;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Assumes current() returns a context here, since the result is used without a null check.
        AppContext3.current().removeKeyFilter(this.owner);
        this.owner.result.setValue(new Integer(-1));
    }
}
