/*
 * Acts as a clickable link: hovering puts the hand cursor on the report dialog's whole frame, and
 * leaving restores the default cursor. A click opens the analysis URL in a browser.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HandCursorAdapter extends MouseAdapter {
	final ReportDialog hoverTarget;
	private final Analysis clickTarget;

	HandCursorAdapter(ReportDialog hoverTarget, Analysis clickTarget) {
		this.hoverTarget = hoverTarget;
		this.clickTarget = clickTarget;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		BrowserLauncher.browse(clickTarget.getUrl());
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		hoverTarget.frame.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		hoverTarget.frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
