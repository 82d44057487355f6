package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class SelectAllShowListener extends ComponentAdapter {
    final ShowablePanelD panel;

    SelectAllShowListener(final ShowablePanelD owner) {
        panel = owner;
    }

    @Override
    public void componentShown(final ComponentEvent e) {
        AppContext3.getWindowContext().show(panel);
        panel.textField.selectAll();
    }

}
