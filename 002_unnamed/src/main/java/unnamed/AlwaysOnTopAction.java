/*
 * Swing action that copies the owner's always-on-top checkbox state onto the target frame.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Action to toggle always-on-top for the main frame. */
class AlwaysOnTopAction extends AbstractAction
{
    final MainFrame4 owner;
    private final MainFrame4 target;

    AlwaysOnTopAction(MainFrame4 owner, String code, MainFrame4 target)
    {
        super(code);
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent a) {
        // Reads the checkbox when the event fires, so the frame matches its current selection
        // instead of flipping its own state.
        target.setAlwaysOnTop(owner.alwaysOnTopBox.isSelected());
    }
}
