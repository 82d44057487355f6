package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class PanelShowListener extends ComponentAdapter {
    final ShowablePanelA panel;

    PanelShowListener(final ShowablePanelA owner) {
        panel = owner;
    }

    @Override
    public void componentShown(final ComponentEvent e) {
        AppContext3.getWindowContext().show(panel);
    }

}
