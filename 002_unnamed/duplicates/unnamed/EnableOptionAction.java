/*
 * Swing action that switches the application-wide option on through the Application singleton;
 * firing it again leaves the option enabled rather than toggling it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EnableOptionAction extends AbstractAction
{
	private static final long serialVersionUID = -5290487863856268655L;
	final ToolbarHolder owner;
	EnableOptionAction(ToolbarHolder owner, String name)
	{
		super(name);
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Application.getInstance().setOptionEnabled(true);
	}
}
