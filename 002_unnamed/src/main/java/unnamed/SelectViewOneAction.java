/*
 * Switches the controller to the first view, then selects the frame's fourth button and deselects
 * the fifth so the two view buttons stay exclusive.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectViewOneAction extends AbstractAction {
    final MainFrame3 owner;
    SelectViewOneAction (MainFrame3 owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
        this.owner.controller.selectViewOne();
        this.owner.fourthButton.setSelected(true);
        this.owner.fifthButton.setSelected(false);
    }
}
