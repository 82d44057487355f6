package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener hiding dialog.
 */
class HideDialogListener implements ActionListener {
	
	/**
	 * Dialog
	 */
	final DataEditorPanel dialog;

	/**
	 * Creates listener.
	 * @param dialog dialog
	 */
	HideDialogListener(final DataEditorPanel dialog) {
		this.dialog = dialog;
	}
	
	/*
	 * (non-Javadoc)
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent event) {
		dialog.setVisible(false);
	}

}
