/*
 * Swing change listener that reads the owner dialog's imperial slider on each change and passes
 * that value, with the flag true, to applyRatio.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ChannelTwoListener implements ChangeListener {

    final SettingsDialog2 owner;

    ChannelTwoListener(SettingsDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent ignored) {
        owner.applyRatio(owner.imperialSlider.getValue(), true);
    }
}
