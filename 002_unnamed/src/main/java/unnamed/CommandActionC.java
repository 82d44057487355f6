/*
 * Swing action that runs execute on its ProgressTask target each time it fires, ignoring the
 * event.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CommandActionC extends AbstractAction
{
	final ProgressTask target;

	CommandActionC(ProgressTask target, String text)
	{
		super(text);
		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e)	{ target.execute(); }
}
