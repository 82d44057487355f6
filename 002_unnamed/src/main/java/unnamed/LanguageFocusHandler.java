package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 * Selects the language dialog's current language again whenever the dialog gets the focus.
 */
class LanguageFocusHandler implements WindowFocusListener {

    final LanguageDialog owner;

    LanguageFocusHandler(LanguageDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        // Runs on every focus gain, so any selection changed since is replaced.
        owner.selectDefaultLanguage();
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
    }
}
