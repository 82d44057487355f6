package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Applies the light intensity slider of the dialog (a distance in metres).
 */
class DistanceChangeListener implements ChangeListener {
	private final DisplaySettingsDialog dialog;

	DistanceChangeListener(DisplaySettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// The slider fires while it is dragged, so each step of a drag is applied.
		dialog.applyMove(dialog.lightIntensitySlider.getValue(), true);
	}
}
