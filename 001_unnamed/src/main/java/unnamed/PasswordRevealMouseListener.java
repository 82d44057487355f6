package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Temporarily reveals password characters on mouse hold. */
class PasswordRevealMouseListener extends MouseAdapter {
	final PasswordDialog owner;

	PasswordRevealMouseListener(PasswordDialog owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.passwordField.setEchoChar('\u0000');
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		owner.passwordField.setEchoChar('•'); // U+2022
	}
}
