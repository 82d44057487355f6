/*
 * Swing action that hands each firing to a freshly built ExportReportAction on the same owner
 * frame, passing the event through.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExportFilesAction extends AbstractAction
{
	final MainFrame2 owner;

	ExportFilesAction(MainFrame2 owner, String name)
	{
		super(name);
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e)	{ new ExportReportAction(this.owner, "").actionPerformed(e); }
}
