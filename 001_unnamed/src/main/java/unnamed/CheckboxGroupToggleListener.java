/*
 * Ties six DataEditorPanel components to a check box. Each action reads the box's selected state
 * and applies it to both visibility and enabled state, so the components appear and work only
 * while the box is ticked.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class CheckboxGroupToggleListener implements ActionListener {

    /**
     * Outer class reference
     */
    final DataEditorPanel owner;

    CheckboxGroupToggleListener(final DataEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        // show and enable these fields only while the box is ticked
        final JCheckBox source = (JCheckBox) evt.getSource();
        // The event source must be a JCheckBox; any other source makes the cast fail with
        // ClassCastException.
        final boolean b = source.isSelected();
        owner.statusLabel.setVisible(b);
        owner.statusLabel.setEnabled(b);

        owner.primaryCombo.setVisible(b);
        owner.primaryCombo.setEnabled(b);

        owner.detailsButton.setVisible(b);
        owner.detailsButton.setEnabled(b);

        owner.warningLabel.setVisible(b);
        owner.warningLabel.setEnabled(b);

        owner.secondaryCombo.setVisible(b);
        owner.secondaryCombo.setEnabled(b);

        owner.removeButton.setVisible(b);
        owner.removeButton.setEnabled(b);
    }

}
