package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class StaticListenersClosedListener extends WindowAdapter {
    final ItemActionHandler owner;

    StaticListenersClosedListener(ItemActionHandler handler) {
        this.owner = handler;
    }

    @Override
    public void windowClosed(WindowEvent paramWindowEvent) {
        if (ItemActionHandler.primaryHandle != null) {
            ItemActionHandler.primaryHandle.setActive(false);
        }

        if (ItemActionHandler.secondaryHandle != null) {
            ItemActionHandler.secondaryHandle.setActive(false);
        }
    }
}
