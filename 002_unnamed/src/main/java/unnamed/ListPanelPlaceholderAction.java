/*
 * Swing action tied to a dialog frame; its handler has an empty body, so firing it changes
 * nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ListPanelPlaceholderAction extends AbstractAction {
    final DialogFrame owner;
    ListPanelPlaceholderAction (DialogFrame owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
    }
}
