/*
 * Action listener that ignores every event and only keeps a reference to its owning SessionPanel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NoOpListener implements ActionListener {

	NoOpListener(SessionPanel owner) {
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) {}
	
	final SessionPanel owner;
}
