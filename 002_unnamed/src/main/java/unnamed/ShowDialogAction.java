/*
 * Swing action that opens a MissionDialog bound to the window's controller, calls pack after
 * showing it, and then repaints the window.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowDialogAction extends AbstractAction {
	ShowDialogAction(MainFrame4 window, String lbl) {
		super(lbl);
		this.window = window;
	}
	@Override
	public void actionPerformed(ActionEvent ev) {
		MissionDialog dlg = new MissionDialog(window.controller, null);
		dlg.setVisible(true);
		dlg.pack();
		window.repaint();
	}

	final MainFrame4 window;
}
