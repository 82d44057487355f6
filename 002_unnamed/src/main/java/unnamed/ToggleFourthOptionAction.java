/*
 * Inverts the controller's fourth option by reading isFourthOptionEnabled and passing the negation
 * to the setter; no refresh call follows, unlike the flag toggles.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleFourthOptionAction extends AbstractAction {
    final ToolBarPanel owner;
    ToggleFourthOptionAction (ToolBarPanel owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
        this.owner.controller.setFourthOptionEnabled(!this.owner.controller.isFourthOptionEnabled());
    }
}
