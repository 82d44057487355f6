/*
 * Clears the window's status bar and fills it again from the session's scale, offset and length,
 * then repaints the window so that the bar matches the current view.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction3 extends AbstractAction {

    final MainFrame window ;

    RefreshAction3(MainFrame window, String name) {
        super(name);
        this.window = window ;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.window.statusBar.clear();
        this.window.statusBar.update(this.window.getSession().getScale(), this.window.getSession().getOffset(), this.window.getSession().getLength());
        this.window.repaint();
    }

}
