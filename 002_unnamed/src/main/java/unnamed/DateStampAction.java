/*
 * Opens a date-time dialog seeded with the controller's current date value and stores the dialog's
 * chosen date back in the controller. It then deselects both mode buttons.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DateStampAction extends AbstractAction {
    final MainFrame3 owner;
    DateStampAction (MainFrame3 owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
        DateTimeDialog dialog = new DateTimeDialog(
            2,
            this.owner.controller.getDate().getTime()
        );
        this.owner.controller.setDate(dialog.getDate());
        this.owner.secondButton.setSelected(false);
        this.owner.firstButton.setSelected(false);
    }
}
