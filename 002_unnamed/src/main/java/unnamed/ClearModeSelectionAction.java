/*
 * Clears the mode selection in the main frame's controller, then deselects both mode toggle
 * buttons so their state matches the cleared selection.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClearModeSelectionAction extends AbstractAction {
    final MainFrame3 owner;
    ClearModeSelectionAction (MainFrame3 owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
        this.owner.controller.clearModeSelection();
        this.owner.secondButton.setSelected(false);
        this.owner.firstButton.setSelected(false);
    }
}
