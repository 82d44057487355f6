/*
 * Swing action that calls start on its ToolsMenu owner when fired; RunSecondAction does the
 * matching stop call.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RunFirstAction extends AbstractAction
{
	private static final long serialVersionUID = 5985846817791362477L;
	final ToolsMenu owner;

	RunFirstAction(ToolsMenu owner, String name)
	{
		super(name);
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e)	{ owner.start(); }
}
