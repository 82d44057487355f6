/*
 * Sets the input dialog's option pane value to -1 when its window is closing; the key filters are
 * left untouched.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingSpinnerListener extends WindowAdapter {
    final InputDialog owner;

    WindowClosingSpinnerListener(InputDialog panelc) {
        this.owner = panelc;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.optionPane.setValue(new Integer(-1));
    }
}
