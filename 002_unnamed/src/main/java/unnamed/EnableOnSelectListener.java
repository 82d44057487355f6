/*
 * Copies the firing radio button's selected state onto the enabled state of the owner's mode combo
 * and clear button, skipping either one when it is null.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class EnableOnSelectListener implements ActionListener {

	EnableOnSelectListener(SessionPanel owner) {
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		JRadioButton checkBox = (JRadioButton) e.getSource();
		boolean enabled = checkBox.isSelected();
		if (owner.modeSelectCombo != null) owner.modeSelectCombo.setEnabled(enabled);
		if (owner.clearButton != null) owner.clearButton.setEnabled(enabled);
		
	}
	final SessionPanel owner;
}
