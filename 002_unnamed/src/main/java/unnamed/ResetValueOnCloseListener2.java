/*
 * When the ViewA window is closing, unregisters that view from the current AppContext2 and sets
 * its value field to -1.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// reset value on close
class ResetValueOnCloseListener2 extends WindowAdapter {
	
	final ViewA view;

	ResetValueOnCloseListener2(ViewA view) {
		this.view = view;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		AppContext2.current().removeListener(view);
		view.valueField.setValue(Integer.valueOf(-1));
	}

}
