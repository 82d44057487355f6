/*
 * Swing action that opens a DateTimeDialog seeded with the controller's current date, then writes
 * the dialog's date back into the owning IntervalDialog's controller.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ApplyTimedAction extends AbstractAction
{

    ApplyTimedAction(IntervalDialog owner, String name)
    {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        DateTimeDialog dialog = new DateTimeDialog(2, owner.controller.getDate().getTime());
        owner.controller.setDate(dialog.getDate());
        // Both toggle buttons end up cleared after the date is applied, so neither mode shows as
        // selected.
        owner.secondButton.setSelected(false);
        owner.firstButton.setSelected(false);
    }

    final IntervalDialog owner;
}
