package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Draws the views of the main frame anew: the session's filters are laid out again and the frame repainted. */
class FrameRefreshAction extends AbstractAction {

	final MainFrame owner;

	FrameRefreshAction(MainFrame owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Without a session, the frame is only repainted.
		if (owner.session != null) {
			// The six layout values are read from CalendarView's static fields on each action, so
			// their current values apply.
			owner.session.refreshFilters(CalendarView.headerHeight, CalendarView.gridTop, CalendarView.headerWidth,
					CalendarView.eventSpacing, CalendarView.eventHeight, CalendarView.eventFontSize);
		}
		owner.repaint();
	}
}
