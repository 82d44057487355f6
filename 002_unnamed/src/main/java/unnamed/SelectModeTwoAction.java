/*
 * Switches the main frame's controller to the second mode, then selects the second mode button and
 * deselects the first, keeping the pair exclusive.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectModeTwoAction extends AbstractAction {
    final MainFrame3 owner;
    SelectModeTwoAction (MainFrame3 owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
        this.owner.controller.selectModeTwo();
        this.owner.secondButton.setSelected(true);
        this.owner.firstButton.setSelected(false);
    }
}
