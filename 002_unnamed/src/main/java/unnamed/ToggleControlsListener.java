/*
 * Shows and enables, or hides and disables, six of the owner's controls together, following the
 * selected state of the check box that fired. The event source must be a JCheckBox or the cast
 * throws ClassCastException, and each of the six controls must be non-null.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class ToggleControlsListener implements ActionListener {

	ToggleControlsListener(SessionPanel owner) {
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		JCheckBox checkBox = (JCheckBox) e.getSource();
		boolean enabled = checkBox.isSelected();
		owner.statusLabel.setVisible(enabled);
		owner.statusLabel.setEnabled(enabled);
		owner.firstCategoryCombo.setVisible(enabled);
		owner.firstCategoryCombo.setEnabled(enabled);
		owner.conditionalButton.setVisible(enabled);
		owner.conditionalButton.setEnabled(enabled);
		owner.hintLabel.setVisible(enabled);
		owner.hintLabel.setEnabled(enabled);
		owner.secondCategoryCombo.setVisible(enabled);
		owner.secondCategoryCombo.setEnabled(enabled);
		owner.refreshButton.setVisible(enabled);
		owner.refreshButton.setEnabled(enabled);
	}
	final SessionPanel owner;
}
