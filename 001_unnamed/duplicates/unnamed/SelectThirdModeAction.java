/*
 * Swing action that switches the owning IntervalDialog's controller to its third mode, then
 * selects fourthButton and clears fifthButton.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectThirdModeAction extends AbstractAction
{

    SelectThirdModeAction(IntervalDialog owner, String name)
    {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        owner.controller.selectThirdMode();
        owner.fourthButton.setSelected(true);
        owner.fifthButton.setSelected(false);
    }

    final IntervalDialog owner;
}
