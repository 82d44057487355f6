/*
 * Unless the dialog's updating flag is set, each key release marks the dialog and its data as
 * changed, then revalidates its fields.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseHoldListener extends KeyAdapter {
    final SettingsDialog3 owner;

    KeyReleaseHoldListener(SettingsDialog3 dialog) {
        this.owner = dialog;
    }

    @Override
    public void keyReleased(KeyEvent event) {
        if (!this.owner.updating) {
            this.owner.dirty = true;
            this.owner.dataDirty = true;
            this.owner.validateFields();
        }
    }
}
