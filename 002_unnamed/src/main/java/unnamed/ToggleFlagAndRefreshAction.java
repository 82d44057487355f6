/*
 * Flips the controller's flag by reading its current state and writing the opposite, then asks the
 * controller to refresh once the new value is set.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleFlagAndRefreshAction extends AbstractAction {
    final ToolBarPanel owner;
    ToggleFlagAndRefreshAction (ToolBarPanel owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
        this.owner.controller.setFlagEnabled(!this.owner.controller.isFlagEnabled());
        this.owner.controller.refresh();
    }
}
