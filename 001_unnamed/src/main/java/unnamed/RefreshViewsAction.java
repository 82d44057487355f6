/*
 * Action that reads a date from a new DateTimeDialog, sets it as the current date of both the
 * content view and the summary panel, then repaints the frame.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshViewsAction extends AbstractAction {
		final MainFrame owner;
		RefreshViewsAction(MainFrame owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ignored) {
		DateTimeDialog w = new DateTimeDialog(2);
		owner.contentView.setCurrentDate(w.getDate());
		owner.summaryPanel.setCurrentDate(w.getDate());
		owner.repaint();
	}

}
