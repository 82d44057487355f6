/*
 * Swing change listener that turns the owner's second-ratio slider position into a fractional
 * scale on each change.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class OpacityListener implements ChangeListener {

    final SettingsDialog2 owner;

    OpacityListener(SettingsDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent ignored) {

        int secondRatio = owner.secondRatioSlider.getValue();
        // The double cast avoids integer division: slider value 75 gives 0.75, where int division
        // would give 0.
        double scale = (double) secondRatio / 100.0D;
        owner.applyScaleMetric(scale, true);

    }
}
