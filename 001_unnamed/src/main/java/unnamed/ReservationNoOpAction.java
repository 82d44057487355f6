/*
 * Named Swing action tied to a ReservationFrame whose actionPerformed is empty, so triggering it
 * has no effect at all.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ReservationNoOpAction extends AbstractAction
{

    ReservationNoOpAction(ReservationFrame owner, String name)
    {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
    }

    final ReservationFrame owner;
}
