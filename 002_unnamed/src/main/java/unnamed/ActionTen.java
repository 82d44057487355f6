/*
 * Swing action that calls sendSelection on the owning toolbar panel's controller; the
 * constructor's name argument becomes the action's display name.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ActionTen extends AbstractAction {
    final ToolBarPanel owner;
    ActionTen (ToolBarPanel owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
        this.owner.controller.sendSelection();
    }
}
