/*
 * Mirrors a radio button's selected state onto the panel's flagCombo and clearButton: selecting
 * the button enables both, and deselecting disables them.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class RadioDisableListener implements ActionListener {

    /**
     * Outer class reference
     */
    final DataEditorPanel owner;

    RadioDisableListener(final DataEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        final JRadioButton source = (JRadioButton) evt.getSource();
        final boolean f0 = source.isSelected();
        // Either component may be absent, so each is checked for null before use.
        if (owner.flagCombo != null) {
            owner.flagCombo.setEnabled(f0);
        }
        if (owner.clearButton != null) {
            owner.clearButton.setEnabled(f0);
        }
    }

}
