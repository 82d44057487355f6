/*
 * Applies the FormatOption chosen in the owner panel's profile combo as the current root of the
 * shared SelectionManager.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

class ComboSelectionListener implements ActionListener {
	
	final ColorSwitchPanel owner;
	
	ComboSelectionListener(ColorSwitchPanel owner) {
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent ev) {
		// Actions from any other component are ignored, so only profileCombo drives the change.
		if((JComboBox) ev.getSource() != owner.profileCombo) return;
		FormatOption p = (FormatOption) owner.profileCombo.getSelectedItem();
		// With no SelectionManager instance yet, the choice is dropped rather than kept for later.
		if(SelectionManager.getInstance() == null) return;
		SelectionManager.getInstance().setCurrentRoot(p);
	}
	
}
