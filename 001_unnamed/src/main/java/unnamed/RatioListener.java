/*
 * Turns each change of the owning dialog's first ratio slider into a fraction and passes it to
 * that dialog's applyMetric.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class RatioListener implements ChangeListener {

    final SettingsDialog2 owner;

    RatioListener(SettingsDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent ignored) {

        // The slider is read when the event arrives, so the event itself is not used.
        int firstRatio = owner.firstRatioSlider.getValue();
        // Slider integer becomes a fraction: a value of 75 gives 0.75.
        double value = (double) firstRatio / 100.0D;
        owner.applyMetric(value, true);

    }
}
