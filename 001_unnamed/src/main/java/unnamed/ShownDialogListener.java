/*
 * Each time the dialog is shown, this listener centres it over its owner's parentFrame and clears
 * its firstShowing flag; hiding the dialog does nothing.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownDialogListener extends ComponentAdapter {
	
	final PopupDialog owner;

	ShownDialogListener(PopupDialog popupD) {
		owner = popupD;
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
		owner.setLocationRelativeTo(owner.parentFrame);
		owner.firstShowing=false;
	}
}
