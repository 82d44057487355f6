/*
 * Swing action that switches the owning IntervalDialog's controller to its first mode, then
 * selects the first toggle button and clears the second.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectFirstModeAction extends AbstractAction
{

    SelectFirstModeAction(IntervalDialog owner, String name)
    {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        owner.controller.selectFirstMode();
        owner.firstButton.setSelected(true);
        owner.secondButton.setSelected(false);
    }

    final IntervalDialog owner;
}
