/*
 * Tools-menu action that opens the DEMOLITION panel of panels.PanelType each time it fires,
 * ignoring the event.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DemolitionAction extends AbstractAction
{

    private static final long serialVersionUID = 4985700926601940098L;
    final ToolsMenu owner;

    DemolitionAction(ToolsMenu menu, String s)
    {
        super(s);
        owner = menu;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        panels.PanelType.DEMOLITION.show();
    }
}
