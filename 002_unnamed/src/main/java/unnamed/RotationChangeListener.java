package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Applies the ambient light slider of the dialog (a distance in metres).
 */
class RotationChangeListener implements ChangeListener {
	private final DisplaySettingsDialog dialog;

	RotationChangeListener(DisplaySettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// This applies on every change, including while the slider is still being dragged.
		dialog.applyLight(dialog.ambientSlider.getValue(), true);
	}
}
