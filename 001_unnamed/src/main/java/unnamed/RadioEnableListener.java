/*
 * Sets the panel's flagCombo and clearButton to the opposite of a radio button's selected state,
 * so selecting the button disables both and deselecting enables them.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class RadioEnableListener implements ActionListener {

    /**
     * Outer class reference
     */
    final DataEditorPanel owner;

    RadioEnableListener(final DataEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        final JRadioButton source = (JRadioButton) evt.getSource();
        final boolean flag = source.isSelected();
        // Null checks let the listener run when either component has not been created.
        if (owner.flagCombo != null) {
            owner.flagCombo.setEnabled(!flag);
        }
        if (owner.clearButton != null) {
            owner.clearButton.setEnabled(!flag);
        }
    }

}
