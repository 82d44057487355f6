/*
 * When the component is shown, asks the current window context to show it as well; does nothing
 * when no window context exists.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class OptionalPanelShowListener extends ComponentAdapter {
    final java.awt.Component panel;

    OptionalPanelShowListener(final java.awt.Component panel) {
        this.panel = panel;
    }

    @Override
    public void componentShown(final ComponentEvent e) {
        if (AppContext3.getWindowContext() != null) {
            AppContext3.getWindowContext().show(panel);
        }
    }

}
