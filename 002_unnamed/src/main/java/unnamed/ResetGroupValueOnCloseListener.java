/*
 * When the ViewB window is closing, unregisters the view from the current AppContext2 and sets its
 * value field to -1.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ResetGroupValueOnCloseListener extends WindowAdapter {
	
	final ViewB view;

	ResetGroupValueOnCloseListener(ViewB view) {
		this.view = view;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		AppContext2.current().removeListener(view);
		view.valueField.setValue(Integer.valueOf(-1));
	}

}
