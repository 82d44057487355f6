package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Gives the about dialog the keyboard focus each time it is shown, so the keys it filters reach it.
 */
class Loader2 extends ComponentAdapter {

    final AboutDialog owner;

    Loader2(AboutDialog owner) {
        this.owner = owner;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        owner.toFront();
        // toFront comes first, because requestFocusInWindow moves focus only inside a window that
        // is focused.
        owner.getRootPane().requestFocusInWindow();
    }
}
