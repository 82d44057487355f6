package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class NoOpShowListener extends ComponentAdapter {
    final ShowablePanelC panel;

    NoOpShowListener(final ShowablePanelC panel) {
        this.panel = panel;
    }

    @Override
    public void componentShown(final ComponentEvent e) {
        //noop
    }

}
