/*
 * Sets the number dialog's option pane value to the integer -1 when the user closes its window.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ResetValueOnCloseListener extends WindowAdapter {
    final NumberDialog owner;

    ResetValueOnCloseListener(NumberDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.optionPane.setValue(new Integer(-1));
    }
}
