package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Toolbar action of the 4D planning frame: asks for a date and moves the calendar and the timeline to it.
 */
class DatePickAction extends AbstractAction {
	final MainFrame4 window;

	DatePickAction(MainFrame4 window, String lbl) {
		super(lbl);
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		DateTimeDialog k = new DateTimeDialog(2);
		// Both the calendar and the timeline are moved before the one repaint of the frame.
		window.mainView.setCurrentDate(k.getDate());
		window.pageView.setCurrentDate(k.getDate());
		window.repaint();
	}
}
