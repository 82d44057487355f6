package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Validates the settings dialog's fields (among them the shared directory path) after each key typed in the shared
 * directory field.
 */
class SharedDirKeyListener extends KeyAdapter {

    final SettingsDialog3 owner;

    SharedDirKeyListener(SettingsDialog3 owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // keyReleased fires after the typed character is in the field, so validation sees the
        // current text.
        owner.validateFields();
    }
}
