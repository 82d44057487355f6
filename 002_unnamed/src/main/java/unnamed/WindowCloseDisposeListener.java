/*
 * On the window close button, removes the dialog from AppContext2's key filters and sets its
 * option pane value to -1.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseDisposeListener extends WindowAdapter {
    final LabeledInputDialog owner;

    WindowCloseDisposeListener(LabeledInputDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        AppContext2.keyFilters().removeKeyFilter(this.owner);
        this.owner.optionPane.setValue(new Integer(-1));
    }
}
