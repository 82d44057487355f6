/*
 * Applies the file format chosen in the owner's preset combo box to the current registry. It
 * ignores events from any other source and does nothing when no registry is current.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

class ComboSelectionListener implements ActionListener {

	final ColorPanel2 owner;

	ComboSelectionListener(ColorPanel2 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ((JComboBox<?>) e.getSource() == owner.presetCombo) {
			FileFormat fmt = (FileFormat) owner.presetCombo.getSelectedItem();
			if (Registry2.current() == null) {
				return;
			}
			Registry2.current().select(fmt);
		}
	}

}
