/*
 * Swing change listener that disregards which change occurred and calls the owning dialog's
 * pushSettings each time it fires.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ClearListener implements ChangeListener {

    final SettingsDialog2 owner;

    ClearListener(SettingsDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent ignored) {
        owner.pushSettings();
    }
}
