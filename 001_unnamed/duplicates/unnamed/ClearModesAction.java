/*
 * Swing action that makes the owning IntervalDialog's controller clear its modes, then deselects
 * both toggle buttons so the view matches the controller.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClearModesAction extends AbstractAction
{

    ClearModesAction(IntervalDialog owner, String name)
    {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        owner.controller.clearModes();
        owner.secondButton.setSelected(false);
        owner.firstButton.setSelected(false);
    }

    final IntervalDialog owner;
}
