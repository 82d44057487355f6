package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Reloads the options dialog's controls from its settings each time the dialog is shown.
 */
class VisibilityListener extends ComponentAdapter {

    final OptionsDialog owner;

    VisibilityListener(OptionsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        // Runs on every show, so the controls are reloaded from the settings and any edits left
        // from an earlier showing are dropped.
        owner.loadSettings();
    }
}
