package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class JOnCloseListener extends WindowAdapter {
    final ShareDialog owner;

    JOnCloseListener(ShareDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void windowOpened(WindowEvent paramWindowEvent) {
    }

    @Override
    public void windowClosing(WindowEvent paramWindowEvent) {
        this.owner.cancel();
    }
}
