/*
 * Swing action that calls stop on its ToolsMenu owner when fired, the counterpart of
 * RunFirstAction's call to start.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RunSecondAction extends AbstractAction
{
	private static final long serialVersionUID = 4477947459317147515L;
	final ToolsMenu owner;

	RunSecondAction(ToolsMenu owner, String name)
	{
		super(name);
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e)	{ owner.stop(); }
}
