/*
 * On closing, removes the panel's key filter when an application context exists, then sets the
 * panel's result value to -1.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingOptionalListener extends WindowAdapter {
    final ShowablePanelB owner;

    WindowClosingOptionalListener(ShowablePanelB panelb) {
        this.owner = panelb;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // current() is checked first, so closing works even when no context is active.
        if (AppContext3.current() != null) {
            AppContext3.current().removeKeyFilter(this.owner);
        }
        this.owner.result.setValue(new Integer(-1));
    }
}
