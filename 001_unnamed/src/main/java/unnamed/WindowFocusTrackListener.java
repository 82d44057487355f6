/*
 * Forwards window focus changes to the project's focus registry: losing focus reports the
 * EditorFrame through focusLost, and gaining focus reports it through focusGained. The registry is
 * fetched from the Project on each event.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusTrackListener implements WindowFocusListener {

    final EditorFrame target;
    private final Project registry;

    WindowFocusTrackListener(final EditorFrame target, final Project registry) {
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
