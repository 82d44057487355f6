/*
 * Tools-menu action that forwards each firing to the owning menu's start method without reading
 * the event.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class StartAction extends AbstractAction
{

    private static final long serialVersionUID = 5985846817791362477L;
    final ToolsMenu owner;

    StartAction(ToolsMenu menu, String s)
    {
        super(s);
        owner = menu;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        owner.start();
    }
}
