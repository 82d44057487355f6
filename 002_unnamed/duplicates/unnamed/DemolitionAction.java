/*
 * Swing action that runs the DEMOLITION constant of BufferAction each time it fires, ignoring the
 * event and holding its LayerRegistry owner.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import buffers.BufferAction;

class DemolitionAction extends AbstractAction
{
	private static final long serialVersionUID = 4985700926601940098L;
	final LayerRegistry owner;
	DemolitionAction(LayerRegistry owner, String name) {
		super(name);
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		BufferAction.DEMOLITION.run();
	}
}
