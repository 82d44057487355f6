/*
 * Unless the settings dialog is updating, a key release marks it dirty, flags the shared path as
 * changed, and then refreshes its state, so the refresh sees both flags.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseRefreshSharedPath extends KeyAdapter {
	final SettingsDialog dialog;

	KeyReleaseRefreshSharedPath(SettingsDialog settingsDialog) {
		dialog = settingsDialog;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (!dialog.updating) {
			dialog.dirty = true;

			dialog.sharedPathChanged = true;
			dialog.refreshState();
		}
	}
}
