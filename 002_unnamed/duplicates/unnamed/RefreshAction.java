/*
 * Swing action that opens a DateTimeDialog, passes its selected date to both the main and page
 * views of the given MainFrame4, then repaints the window.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction extends AbstractAction{
	final MainFrame4 window;
	
	RefreshAction(MainFrame4 window, String lbl) {
		super(lbl);
		this.window = window;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		DateTimeDialog k = new DateTimeDialog(2);
		window.mainView.setDate(k.getSelectedDate());
		window.pageView.setDate(k.getSelectedDate());
		window.repaint();
	}
}
