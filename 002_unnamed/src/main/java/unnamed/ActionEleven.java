/*
 * Swing action whose handler forwards every activation to the owning toolbar panel's controller,
 * calling unsendSelection on it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ActionEleven extends AbstractAction {
    final ToolBarPanel owner;
    ActionEleven (ToolBarPanel owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
        this.owner.controller.unsendSelection();
    }
}
