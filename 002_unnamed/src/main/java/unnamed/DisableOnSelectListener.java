/*
 * Disables the owner's mode combo and clear button when the firing radio button is selected and
 * enables them when it is not; a null control is skipped.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class DisableOnSelectListener implements ActionListener {

	DisableOnSelectListener(SessionPanel owner) {
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		JRadioButton checkBox = (JRadioButton) e.getSource();
		boolean enabled = checkBox.isSelected();
		if (owner.modeSelectCombo != null) owner.modeSelectCombo.setEnabled(true ? !enabled : enabled);
		if (owner.clearButton != null) owner.clearButton.setEnabled(false ? enabled : !enabled);
	}
	final SessionPanel owner;
}
