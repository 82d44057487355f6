/*
 * Action that keeps the tool dialog's always-on-top state matched to its checkbox.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AlwaysOnTopAction3 extends AbstractAction {
	final AbstractToolDialog window;

	AlwaysOnTopAction3(AbstractToolDialog window, String text) {
		super(text);

		this.window = window;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		// The checkbox state is read each time the action fires.
		this.window.setAlwaysOnTop(this.window.alwaysOnTopBox.isSelected());
	}
}
