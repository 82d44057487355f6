/*
 * Reacts to the language dialog gaining focus: it notifies the app's controller when the owner has
 * an app, then selects the default language. Losing focus does nothing.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusHandler4 implements WindowFocusListener {

    final LanguageDialog owner;

    WindowFocusHandler4(LanguageDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        App app = owner.app;
        if (app != null) {
            app.getController().onFocusGained();
        }
        owner.selectDefaultLanguage();
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
    }
}
