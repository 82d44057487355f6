/*
 * Rechecks the project dialog's validity after every key release, so it is updated with each
 * keystroke.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseRefresher extends KeyAdapter {
    final ProjectCreateDialog owner;

    KeyReleaseRefresher(ProjectCreateDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void keyReleased(KeyEvent event) {
        this.owner.refreshValidity();
    }
}
