/*
 * Listens for the dialog being shown and does nothing when it is.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class NoOpShowListener extends ComponentAdapter {
    final InputDialog panel;

    NoOpShowListener(final InputDialog panel) {
        this.panel = panel;
    }

    @Override
    public void componentShown(final ComponentEvent e) {
        //noop
    }

}
