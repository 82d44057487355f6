package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnClosedListener extends WindowAdapter {
    final ApplicationShell owner;

    ExitOnClosedListener(ApplicationShell shell) {
        this.owner = shell;
    }

    @Override
    public void windowClosed(WindowEvent paramWindowEvent) {
        System.exit(0);
    }
}
