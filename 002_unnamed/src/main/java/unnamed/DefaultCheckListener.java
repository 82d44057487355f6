package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The default check of a session panel: ticked, the route table follows the filter by itself and the filter buttons
 * are hidden; unticked, the buttons are shown to filter by hand.
 */
class DefaultCheckListener implements ActionListener {
    final SessionPanel owner;
    private final JPanel buttons;

    DefaultCheckListener(final SessionPanel owner, final JPanel buttons) {
        this.owner = owner;
        this.buttons = buttons;
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        final JCheckBox source = (JCheckBox) evt.getSource();
        if (source.isSelected()) {
            // When ticked, the buttons go and the filter is applied at once, so the table matches
            // without a press.
            owner.mainPanel.remove(buttons);
            PanelSecondButtonListener.applyFilter(owner);
        } else {
            owner.mainPanel.add(buttons);
        }
        // validate lays out the panel again after a child was added or removed; the repaint is
        // asked for within 50 ms.
        owner.validate();
        owner.repaint(50L);
    }
}
