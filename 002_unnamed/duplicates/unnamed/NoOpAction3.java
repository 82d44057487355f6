/*
 * Labeled Swing action whose handler does nothing, so firing it has no effect.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NoOpAction3 extends AbstractAction {
	private static final long serialVersionUID = 1L;

	NoOpAction3(String text) {
		super(text);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}
}
