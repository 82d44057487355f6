/*
 * Forwards window focus changes to the project's focus registry: losing focus reports the
 * LayerPanel through focusLost, and gaining focus reports it through focusGained. The registry is
 * fetched from the Project on each event.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusUpdateListener implements WindowFocusListener {

    final LayerPanel target;
    private final Project registry;

    WindowFocusUpdateListener(final LayerPanel target, final Project registry) {
        this.target = target;
        this.registry = registry;
    }

    @Override
    public void windowLostFocus(final WindowEvent evt) {
        registry.getFocusRegistry().focusLost(target);

    }

    @Override
    public void windowGainedFocus(final WindowEvent evt) {
        registry.getFocusRegistry().focusGained(target);

    }

}
