/*
 * On closing, removes the dialog's key filter from the current application context and sets its
 * option pane value to -1.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingSelectListener extends WindowAdapter {
    final TextInputDialog owner;

    WindowClosingSelectListener(TextInputDialog panele) {
        this.owner = panele;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // The context is used without a null check, so a current context must exist.
        AppContext3.current().removeKeyFilter(this.owner);
        this.owner.optionPane.setValue(new Integer(-1));
    }
}
