/*
 * Swing action that switches the owning IntervalDialog's controller to its fourth mode, then
 * selects fifthButton and clears fourthButton, as the code sets them.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectFourthModeAction extends AbstractAction
{

    SelectFourthModeAction(IntervalDialog owner, String name)
    {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        owner.controller.selectFourthMode();
        owner.fifthButton.setSelected(true);
        owner.fourthButton.setSelected(false);
    }

    final IntervalDialog owner;
}
