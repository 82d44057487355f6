/*
 * Unless the settings dialog is updating, a key release marks it dirty, flags the cache path as
 * changed, and then refreshes, so the refresh sees both flags.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseRefreshCachePath extends KeyAdapter {
	final SettingsDialog dialog;

	KeyReleaseRefreshCachePath(SettingsDialog settingsDialog) {
		dialog = settingsDialog;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (!dialog.updating) {
			dialog.dirty = true;
			dialog.cachePathChanged = true;
			dialog.refreshState();
		}
	}
}
