/*
 * When the dialog is shown, asks the window context to show it and then selects all of its field's
 * text, so typing replaces that text.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class SelectAllShowListener extends ComponentAdapter {
    final TextInputDialog panel;

    SelectAllShowListener(final TextInputDialog owner) {
        panel = owner;
    }

    @Override
    public void componentShown(final ComponentEvent e) {
        AppContext3.getWindowContext().show(panel);
        panel.textField.selectAll();
    }

}
