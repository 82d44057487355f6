/*
 * Menu action that, when fired, applies the owning menu's project settings to the shared Events
 * instance through EventOptions.apply.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ApplyOptionsAction extends AbstractAction
{

    private static final long serialVersionUID = 1L;
    final EventsMenu owner;

    ApplyOptionsAction(EventsMenu menu, String s)
    {
        super(s);
        owner = menu;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        Events events = Events.getInstance();
        EventOptions.apply(owner.getProject().getSettings(), events);
    }
}
