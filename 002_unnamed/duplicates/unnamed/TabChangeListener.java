package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Updates the settings dialog's tab icons (and remembers the selected tab) when another tab is selected.
 */
class TabChangeListener implements ChangeListener {

    final SettingsDialog3 owner;

    TabChangeListener(SettingsDialog3 owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Runs on every selection change, including ones made by code.
        owner.updateTabIcons();
    }
}
