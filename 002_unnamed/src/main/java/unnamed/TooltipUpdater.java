package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Refreshes the main frame's status button tooltip when the selected tab changes (the status text depends on it). */
class TooltipUpdater implements ChangeListener
{
    private final MainFrame4 owner;

    TooltipUpdater(MainFrame4 owner)
    {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Nothing is done while the main frame has no status button.
        if (owner.toggleButton != null) {
            owner.toggleButton.setToolTipText(owner.buildStatusText());
        }
    }
}
