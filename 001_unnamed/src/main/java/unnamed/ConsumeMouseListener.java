package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Consumes mouse press to prevent default behavior. */
class ConsumeMouseListener extends MouseAdapter {
	final DialogComponents owner;

	ConsumeMouseListener(DialogComponents owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		e.consume();
	}
}
