/*
 * On closing, unregisters the radio choice dialog from the current AppContext2 if one exists, then
 * sets the dialog's option pane value to -1.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ResetValueOnCloseNullableListener extends WindowAdapter {
	final RadioChoiceDialog dialog;

	ResetValueOnCloseNullableListener(RadioChoiceDialog choiceDialog) {
		dialog = choiceDialog;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// With no current context the removal is skipped, avoiding a null dereference; the value
		// is reset either way.
		if(AppContext2.current() != null)
			AppContext2.current().removeListener(dialog);
		dialog.optionPane.setValue(Integer.valueOf(-1));
	}
}
