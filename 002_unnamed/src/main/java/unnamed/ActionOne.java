/*
 * Swing action that calls rebuildIfNeeded on the owning toolbar panel's controller; beyond the
 * panel reference and display name it keeps no state.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ActionOne extends  AbstractAction {
    final ToolBarPanel owner;
    ActionOne (ToolBarPanel owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
        this.owner.controller.rebuildIfNeeded();
    }
}
