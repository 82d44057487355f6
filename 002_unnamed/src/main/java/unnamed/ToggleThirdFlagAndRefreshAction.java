/*
 * Flips the controller's third flag by writing the negation of its current value, then calls
 * refresh on the controller after the new value is stored.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleThirdFlagAndRefreshAction extends AbstractAction {
    final ToolBarPanel owner;
    ToggleThirdFlagAndRefreshAction (ToolBarPanel owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
        this.owner.controller.setThirdFlagEnabled(!this.owner.controller.isThirdFlagEnabled());
        this.owner.controller.refresh();
    }
}
