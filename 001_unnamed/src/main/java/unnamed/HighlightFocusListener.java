/*
 * Tints a text field with the theme's focus color while it has focus and restores its earlier
 * background when focus is lost, notifying the host each time.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

class HighlightFocusListener extends FocusAdapter {
    final private JTextField textField;
    private final AppContext3 host;

    HighlightFocusListener(final JTextField tf, final AppContext3 host) {
        textField = tf;
        this.host = host;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // The color is saved in a static slot shared by every instance, so a gain must be paired
        // with its loss before another field's gain overwrites the slot.
        ComponentBinder.accentColor = textField.getBackground();
        textField.setBackground(Theme.focusBackground);
        host.onFocusGained();
    }


    @Override
    public void focusLost(FocusEvent e) {
        textField.setBackground(ComponentBinder.accentColor);
        host.onFocusLost();
    }
}
