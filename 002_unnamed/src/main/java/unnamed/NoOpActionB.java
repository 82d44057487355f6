/*
 * Swing action with an empty handler, so firing it changes nothing; it holds its name and
 * ActionDockable owner.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NoOpActionB extends AbstractAction
{
	private static final long serialVersionUID = 1L;
	final ActionDockable owner;

	NoOpActionB(ActionDockable owner, String name)
	{
		super(name);
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// no-op
	}
}
