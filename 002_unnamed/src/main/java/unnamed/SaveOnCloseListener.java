/*
 * When the name dialog closes unsaved and has a key, stores its current value under that key in a
 * new Attributes2 for the dialog's owner, then disposes the dialog.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SaveOnCloseListener extends WindowAdapter {
	final NameDialog dialog;

	SaveOnCloseListener(NameDialog nameDialog) {
		dialog = nameDialog;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// A dialog that was already saved, or has no key, is disposed without storing anything.
		if (dialog.saved == false && dialog.key != null) {
			Attributes2 lc = new Attributes2(dialog.key, dialog.owner);
			lc.store(dialog.key, dialog.getValue());
		}
		dialog.dispose();
	}

}
