/*
 * Reports an ItemPickerFrame's focus changes to the focus registry from the frame's own itemStore,
 * calling focusLost or focusGained with the frame itself. The registry is fetched anew on each
 * event.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusRegisterListener implements WindowFocusListener {

    /**
     * Reference to the contextual parent object.
     */
    final ItemPickerFrame f;

    WindowFocusRegisterListener(final ItemPickerFrame f) {
        this.f = f;
    }

    @Override
    public void windowLostFocus(final WindowEvent evt) {
        f.itemStore.getFocusRegistry().focusLost(f);
    }

    @Override
    public void windowGainedFocus(final WindowEvent evt) {
        f.itemStore.getFocusRegistry().focusGained(f);
    }

}
