/*
 * Marks the dialog as changed and revalidates its fields on each key release, unless the dialog's
 * updating flag is set.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseListener extends KeyAdapter {
    final SettingsDialog3 owner;

    KeyReleaseListener(SettingsDialog3 dialog) {
        this.owner = dialog;
    }

    @Override
    public void keyReleased(KeyEvent event) {
        if (!this.owner.updating) {
            this.owner.dirty = true;
            this.owner.validateFields();
        }
    }
}
