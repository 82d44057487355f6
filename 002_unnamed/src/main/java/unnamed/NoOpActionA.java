/*
 * Swing action whose firing does nothing; it only carries a display name and a reference to its
 * ActionDockable owner.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NoOpActionA extends AbstractAction
{
	private static final long serialVersionUID = -5290487863856268655L;
	final ActionDockable owner;
	NoOpActionA(ActionDockable owner, String name)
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
