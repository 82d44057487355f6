/*
 * An action that only holds a name and its window; firing it changes nothing in the window or its
 * session.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NoOpAction3 extends AbstractAction {

    final MainFrame window;

    NoOpAction3(MainFrame window, String name) {
        super(name);
        this.window = window;
    }

    /* Intentionally blank method */
    @Override
    public void actionPerformed(ActionEvent actionEvent) { }

}
