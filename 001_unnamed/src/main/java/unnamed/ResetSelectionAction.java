/*
 * Tools-menu action that resets the selection by calling AppState's select with index -1 and a
 * null second argument.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import app.effect.AppState;

class ResetSelectionAction extends AbstractAction
{

    private static final long serialVersionUID = -5290487863856268655L;
    final ToolsMenu owner;

    ResetSelectionAction(ToolsMenu menu, String s)
    {
        super(s);
        owner = menu;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        AppState.getInstance().select(-1, null);
    }
}
