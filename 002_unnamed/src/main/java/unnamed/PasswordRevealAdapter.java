/*
 * Pressing sets the echo char to 0, which JPasswordField treats as showing the text plainly.
 * Releasing restores a bullet, so the password is readable only while the button is held.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Reveal contents of {@link PasswordDialog#passwordField} when mouse is pressed */
class PasswordRevealAdapter extends MouseAdapter {
	final PasswordDialog passwordPanel;

	PasswordRevealAdapter(PasswordDialog passwordPanel) {
		this.passwordPanel = passwordPanel;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		passwordPanel.passwordField.setEchoChar((char)0);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		passwordPanel.passwordField.setEchoChar('\u2022');
	}
}
