package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes a session panel.
 */
class SecondaryButtonListener implements ActionListener {
	final SessionPanel dialog;

	SecondaryButtonListener(final SessionPanel dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		// Only hides the panel; it is not disposed here, so it can be shown again.
		dialog.setVisible(false);
	}
}
