/*
 * When the window gains focus, refreshes the popup's content canvas if content is set, then
 * updates the popup's focus; losing focus does nothing.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusOwnerListener implements WindowFocusListener {
    final PopupDialog owner;

    WindowFocusOwnerListener(PopupDialog owner1) {
        owner = owner1;
    }
    @Override
    public void windowGainedFocus(WindowEvent windowEvent) {
        if (owner.content != null) owner.content.getCanvas().requestRefresh();
        owner.updateFocus();
    }
    @Override
    public void windowLostFocus(WindowEvent windowEvent) {
    }
}
