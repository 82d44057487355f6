/*
 * After a window closes, turns off the shared scene settings and the histogram tool's balance.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class StaticListenersClosedListener extends WindowAdapter {
    final ItemActionHandler owner;

    StaticListenersClosedListener(ItemActionHandler handler) {
        this.owner = handler;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        // Each static is checked for null, since either may not exist when the window closes.
        if (ItemActionHandler.sceneSettings != null) {
            ItemActionHandler.sceneSettings.setActive(false);
        }

        if (ItemActionHandler.histogramTool != null) {
            ItemActionHandler.histogramTool.setBalance(false);
        }
    }
}
