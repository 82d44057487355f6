/*
 * Swing action that forwards each firing to execute on its BatchTaskRunner target, ignoring the
 * event's details.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CommandActionA extends AbstractAction
{
	final BatchTaskRunner target;

	CommandActionA(BatchTaskRunner target, String text)
	{
		super(text);
		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e)	{ target.execute(); }
}
