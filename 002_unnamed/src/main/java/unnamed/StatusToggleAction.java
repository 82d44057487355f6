package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Action of the main frame's status button: toggles it and shows the current status text while it is on. */
class StatusToggleAction extends AbstractAction
{
    private static final long serialVersionUID = 1L;

    final MainFrame4 owner;

    StatusToggleAction(MainFrame4 owner, String code)
    {
        super(code);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent a) {
        // The button may not exist yet; the action then does nothing.
        if (owner.toggleButton == null) {
            return;
        }
        boolean selected = !owner.toggleButton.isSelected();
        owner.toggleButton.setSelected(selected);
        // The status text is built when the button turns on and stays as of that moment; turning
        // it off clears the tip.
        owner.toggleButton.setToolTipText(selected ? owner.buildStatusText() : null);
    }
}
