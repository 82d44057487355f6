/*
 * Swing action that opens the color panel view over the owner's view window, passing the
 * Application singleton fetched at the moment of firing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OpenViewAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;
	final ToolbarHolder owner;

	OpenViewAction(ToolbarHolder owner, String name)
	{
		super(name);
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Application appl = Application.getInstance();
		ColorPanel.openView(owner.getView().getWindow(), appl);
	}
}
