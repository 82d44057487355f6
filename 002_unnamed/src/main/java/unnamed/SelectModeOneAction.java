/*
 * Switches the main frame's controller to the first mode, then marks the first mode button
 * selected and the second deselected, keeping the pair exclusive.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectModeOneAction extends AbstractAction {
    final MainFrame3 owner;
    SelectModeOneAction (MainFrame3 owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
        this.owner.controller.selectModeOne();
        this.owner.firstButton.setSelected(true);
        this.owner.secondButton.setSelected(false);
    }
}
