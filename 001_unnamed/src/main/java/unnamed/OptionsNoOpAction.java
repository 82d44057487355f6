/*
 * Named Swing action tied to an OptionsFrame whose actionPerformed is empty, so triggering it
 * changes nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OptionsNoOpAction extends AbstractAction
{

    OptionsNoOpAction(OptionsFrame owner, String name)
    {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
    }

    final OptionsFrame owner;
}
