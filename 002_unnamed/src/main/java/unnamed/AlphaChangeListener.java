package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Applies the transparency slider of the dialog: a value of 75 gives 0.75.
 */
class AlphaChangeListener implements ChangeListener {
	private final DisplaySettingsDialog dialog;

	AlphaChangeListener(DisplaySettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Dividing by 100.0 rather than 100 keeps the fraction: 75 gives 0.75 instead of integer
		// 0.
		double alpha = dialog.alphaSlider.getValue() / 100.0;
		dialog.applyZoom(alpha, true);
	}
}
