/*
 * When the component is shown, asks the window context to show it, so a window context must exist
 * by then.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class PanelShowListener extends ComponentAdapter {
    final java.awt.Component panel;

    PanelShowListener(final java.awt.Component owner) {
        panel = owner;
    }

    @Override
    public void componentShown(final ComponentEvent e) {
        AppContext3.getWindowContext().show(panel);
    }

}
