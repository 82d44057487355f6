/*
 * Menu action that brings up the CLASHES panel of panels.PanelType whenever it fires, whatever the
 * event holds.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClashesAction extends AbstractAction
{

    private static final long serialVersionUID = 4985700926601940098L;
    final EventsMenu owner;

    ClashesAction(EventsMenu menu, String s)
    {
        super(s);
        owner = menu;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        panels.PanelType.CLASHES.show();
    }
}
