/*
 * Swing change listener that relays each state change to its owning dialog by calling
 * pushSettings, without reading the event.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SyncListener implements ChangeListener {

    final SettingsDialog2 owner;

    SyncListener(SettingsDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent ignored) {
        owner.pushSettings();
    }
}
