/*
 * Toolbar action that forwards its event to the owning panel's app, asking it to edit what is
 * currently selected.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EditAction extends AbstractAction
{

    final ToolbarPanel owner;

    EditAction(ToolbarPanel toolbarPanel, String s)
    {
        super(s);
        owner = toolbarPanel;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        owner.app.editSelected();
    }
}
