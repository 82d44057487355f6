/*
 * Tools-menu action that forwards each firing to the owning menu's stop method without reading the
 * event.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class StopAction2 extends AbstractAction
{

    private static final long serialVersionUID = 4477947459317147515L;
    final ToolsMenu owner;

    StopAction2(ToolsMenu menu, String s)
    {
        super(s);
        owner = menu;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        owner.stop();
    }
}
