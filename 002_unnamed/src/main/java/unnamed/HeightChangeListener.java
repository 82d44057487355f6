package unnamed;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Pushes the display settings to the view once a slider of the dialog is released.
 */
class HeightChangeListener implements ChangeListener {
	private final DisplaySettingsDialog dialog;

	HeightChangeListener(DisplaySettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Skips the events of a drag still in progress, so the view is updated once on release;
		// other sources always push.
		if (e.getSource() instanceof JSlider slider && slider.getValueIsAdjusting()) {
			return;
		}
		dialog.pushSettings();
	}
}
