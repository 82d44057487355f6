package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseRefresh extends KeyAdapter {
	final SettingsDialog dialog;

	KeyReleaseRefresh(SettingsDialog settingsDialog) {
		dialog = settingsDialog;
	}

	@Override
	public void keyReleased(KeyEvent paramKeyEvent) {
		if (!dialog.updating) {
			dialog.dirty = true;
			dialog.refreshState();
		}
	}
}
