/*
 * Swing change listener that forwards every change notification to the owning dialog as a
 * pushSettings call, ignoring the event.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ReloadListener implements ChangeListener {

    final SettingsDialog2 owner;

    ReloadListener(SettingsDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent ignored) {
        owner.pushSettings();
    }
}
