package unnamed;

import java.util.Observable;
import java.util.Observer;

import javax.swing.SwingUtilities;

/**
 * Redraws the settings dialog when a preference changes (the language among them), on the event thread.
 */
@SuppressWarnings("deprecation")
class LocaleChangeObserver implements Observer {

    private final SettingsDialog3 dialog;

    LocaleChangeObserver(SettingsDialog3 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void update(Observable source, Object value) {
        // An Observable may notify from any thread, and Swing components must be updated on the
        // event thread. source and value are ignored.
        SwingUtilities.invokeLater(() -> {
            SwingUtilities.updateComponentTreeUI(dialog);
            dialog.repaint();
        });
    }
}
