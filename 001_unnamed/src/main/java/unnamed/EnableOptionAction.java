/*
 * Menu action that switches the shared Events singleton on by calling setEnabled(true); firing it
 * again keeps it enabled rather than toggling.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EnableOptionAction extends AbstractAction
{

    private static final long serialVersionUID = -5290487863856268655L;
    final EventsMenu owner;

    EnableOptionAction(EventsMenu menu, String s)
    {
        super(s);
        owner = menu;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        Events.getInstance().setEnabled(true);
    }
}
