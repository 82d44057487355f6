/*
 * Swing action that, when fired, calls invoke on the ActionRegistry singleton with the arguments
 * -1 and null, whatever the event.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import app.layer.ActionRegistry;

class ResetAction extends AbstractAction
{
	private static final long serialVersionUID = -5290487863856268655L;

	final LayerRegistry owner;

	ResetAction(LayerRegistry owner, String name)
	{
		super(name);
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		ActionRegistry.getInstance().invoke(-1, null);
	}
}
