/*
 * Swing change listener that reads the owner dialog's metric slider on each change and passes that
 * value, with the flag true, to applyAuxMetric.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ChannelOneListener implements ChangeListener {

    final SettingsDialog2 owner;

    ChannelOneListener(SettingsDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent ignored) {
        owner.applyAuxMetric(owner.metricSlider.getValue(), true);
    }
}
