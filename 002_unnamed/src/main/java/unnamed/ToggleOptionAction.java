/*
 * Inverts the controller's option by passing the negation of isOptionEnabled to setOptionEnabled;
 * no refresh call follows the change.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleOptionAction extends AbstractAction {
    final ToolBarPanel owner;
    ToggleOptionAction (ToolBarPanel owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
        this.owner.controller.setOptionEnabled(!this.owner.controller.isOptionEnabled());
    }
}
