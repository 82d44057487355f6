/*
 * Named Swing action tied to an ObservationEditor whose actionPerformed is empty, so triggering it
 * has no effect at all.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ObservationNoOpAction extends AbstractAction
{

    ObservationNoOpAction(ObservationEditor owner, String name)
    {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
    }

    final ObservationEditor owner;
}
