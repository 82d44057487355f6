package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Shows the start and end pickers of a reservation window while its check box is cleared (the
 * reservation gets dates of its own) and hides them while it is checked.
 */
class ToggleListener implements ActionListener {

    final ReservationFrame owner;
    private final JPanel pickerPanel;

    ToggleListener(ReservationFrame owner, JPanel pickerPanel) {
        this.owner = owner;
        this.pickerPanel = pickerPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        boolean showPickers = !owner.confirmBox.isSelected();
        // Checking the parent keeps the panel from being added twice or removed when it is absent.
        boolean shown = pickerPanel.getParent() == owner.dateSection;
        if (showPickers && !shown) {
            owner.dateSection.add(pickerPanel, "span, wrap");
        } else if (!showPickers && shown) {
            owner.dateSection.remove(pickerPanel);
        }
        // The section lays itself out again after the add or remove; repaint redraws the freed
        // area.
        owner.dateSection.revalidate();
        owner.dateSection.repaint();
    }
}
