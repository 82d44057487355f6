package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Pushes the display settings to the view whenever a check box of the dialog changes.
 */
class LabelsChangeListener implements ChangeListener {
	private final DisplaySettingsDialog dialog;

	LabelsChangeListener(DisplaySettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Pushes the settings on every change event, whatever its source.
		dialog.pushSettings();
	}
}
