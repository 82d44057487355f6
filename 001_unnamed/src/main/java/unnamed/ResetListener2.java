/*
 * Swing change listener that, whatever the event, has the dialog passed at construction run
 * pushSettings once per change.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ResetListener2 implements ChangeListener {

    final SettingsDialog2 owner;

    ResetListener2(SettingsDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent ignored) {
        owner.pushSettings();
    }
}
