/*
 * Flips the controller's second flag by writing the negation of its current value, then calls
 * refresh on the controller after the new value is stored.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleSecondFlagAndRefreshAction extends AbstractAction {
    final ToolBarPanel owner;
    ToggleSecondFlagAndRefreshAction (ToolBarPanel owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
        this.owner.controller.setSecondFlagEnabled(!this.owner.controller.isSecondFlagEnabled());
        this.owner.controller.refresh();
    }
}
