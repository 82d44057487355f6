/*
 * Swing action that forwards activation to confirmReset on the owning toolbar panel's controller,
 * holding only that panel reference and its name.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ActionTwo extends AbstractAction {
    final ToolBarPanel owner;
    ActionTwo (ToolBarPanel owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
        this.owner.controller.confirmReset();
    }
}
