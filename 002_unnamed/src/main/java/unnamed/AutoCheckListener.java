package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * Shows the options of a shot panel (its bottom panel) while the check box is ticked.
 */
class AutoCheckListener implements ActionListener {
	@Override
	public void actionPerformed(ActionEvent e) {
		boolean selected = ((JCheckBox) e.getSource()).isSelected();
		// Always removed first, so ticking again never adds the panel twice.
		owner.remove(owner.bottomPanel);
		if (selected) {
			owner.add(owner.bottomPanel);
		}
		owner.validate();
		owner.repaint(50);
		// The parent is laid out again too, as the panel's size changes with the bottom panel.
		owner.getParent().validate();
		owner.getParent().repaint(50);
	}

	final CascadeOwner owner;

	AutoCheckListener(CascadeOwner owner) {
		this.owner = owner;
	}
}
