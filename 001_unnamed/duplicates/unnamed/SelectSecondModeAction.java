/*
 * Swing action that switches the owning IntervalDialog's controller to its second mode, then
 * selects the second toggle button and clears the first.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectSecondModeAction extends AbstractAction
{

    SelectSecondModeAction(IntervalDialog owner, String name)
    {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        owner.controller.selectSecondMode();
        owner.secondButton.setSelected(true);
        owner.firstButton.setSelected(false);
    }

    final IntervalDialog owner;
}
