package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingSpinnerListener extends WindowAdapter {
    final ShowablePanelC owner;

    WindowClosingSpinnerListener(ShowablePanelC panelc) {
        this.owner = panelc;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.result.setValue(new Integer(-1));
    }
}
