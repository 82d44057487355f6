/*
 * On each key release, marks the settings dialog and its log as changed and revalidates its
 * fields, unless the dialog is currently being updated.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseFlagAdapter extends KeyAdapter {
	final SettingsDialog3 target;

	KeyReleaseFlagAdapter(SettingsDialog3 target) {
		this.target = target;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if(target.updating) {
			return;
		}

		target.dirty = true;
		target.logDirty = true;
		target.validateFields();
	}
}
