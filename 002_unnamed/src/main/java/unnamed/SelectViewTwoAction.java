/*
 * Switches the controller to the second view, then selects the frame's fifth button and deselects
 * the fourth so the two view buttons stay exclusive.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectViewTwoAction extends AbstractAction {
    final MainFrame3 owner;
    SelectViewTwoAction (MainFrame3 owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
        this.owner.controller.selectViewTwo();
        this.owner.fifthButton.setSelected(true);
        this.owner.fourthButton.setSelected(false);
    }
}
