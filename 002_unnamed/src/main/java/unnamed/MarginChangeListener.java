package unnamed;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Pushes the display settings to the view once a slider of the dialog is released.
 */
class MarginChangeListener implements ChangeListener {
	private final DisplaySettingsDialog dialog;

	MarginChangeListener(DisplaySettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Skips the events sent while a slider is dragged, so settings are pushed once on release;
		// other sources always push.
		if (e.getSource() instanceof JSlider slider && slider.getValueIsAdjusting()) {
			return;
		}
		dialog.pushSettings();
	}
}
