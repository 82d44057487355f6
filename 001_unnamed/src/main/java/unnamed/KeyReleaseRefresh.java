/*
 * On each key release, unless the settings dialog is in the middle of an update, marks it dirty
 * and asks it to refresh its state.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseRefresh extends KeyAdapter {
	final SettingsDialog dialog;

	KeyReleaseRefresh(SettingsDialog settingsDialog) {
		dialog = settingsDialog;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (!dialog.updating) {
			dialog.dirty = true;
			dialog.refreshState();
		}
	}
}
