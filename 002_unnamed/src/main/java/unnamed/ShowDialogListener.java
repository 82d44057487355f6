/*
 * Makes the owner's nested panel visible on each action event. Nothing here hides it again.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowDialogListener implements ActionListener {

	ShowDialogListener(SessionPanel owner) {
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.nestedPanel.setVisible(true);
	}
	final SessionPanel owner;
}
