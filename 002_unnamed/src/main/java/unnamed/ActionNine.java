/*
 * Swing action bound to a toolbar panel; when fired, it has the panel's controller send the
 * current selection as a list.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ActionNine extends AbstractAction {
    final ToolBarPanel owner;
    ActionNine (ToolBarPanel owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
        this.owner.controller.sendSelectionAsList();
    }
}
