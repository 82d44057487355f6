package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Shows the start and end buttons of a booking window while its recurrence box is cleared (the
 * booking gets dates of its own) and hides them while it is checked.
 */
class RecurrenceListener implements ActionListener {

    final BookingFrame owner;
    private final JPanel dateTimePanel;

    RecurrenceListener(BookingFrame owner, JPanel dateTimePanel) {
        this.owner = owner;
        this.dateTimePanel = dateTimePanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        boolean showPickers = !owner.recurringBox.isSelected();
        // The panel counts as shown when the details panel is its parent. Repeated events neither
        // add it twice nor remove it when absent.
        boolean shown = dateTimePanel.getParent() == owner.detailsPanel;
        if (showPickers && !shown) {
            owner.detailsPanel.add(dateTimePanel, "span, wrap");
        } else if (!showPickers && shown) {
            owner.detailsPanel.remove(dateTimePanel);
        }
        // Revalidated and repainted on every event, so the layout reflows and a removed area is
        // cleared.
        owner.detailsPanel.revalidate();
        owner.detailsPanel.repaint();
    }
}
