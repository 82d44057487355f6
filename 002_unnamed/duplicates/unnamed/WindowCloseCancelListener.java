/*
 * Answers the window close button by setting the dialog's option pane value to the integer -1.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseCancelListener extends WindowAdapter {
    final PromptDialog owner;

    WindowCloseCancelListener(PromptDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        this.owner.optionPane.setValue(new Integer(-1));
    }
}
