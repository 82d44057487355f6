/*
 * Unless the settings dialog is updating, a key release marks it dirty, flags the data path as
 * changed, and then refreshes, so the refresh sees both flags.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseRefreshDataPath extends KeyAdapter {
	final SettingsDialog dialog;

	KeyReleaseRefreshDataPath(SettingsDialog settingsDialog) {
		dialog = settingsDialog;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (!dialog.updating) {
			dialog.dirty = true;

			dialog.dataPathChanged = true;
			dialog.refreshState();
		}
	}
}
