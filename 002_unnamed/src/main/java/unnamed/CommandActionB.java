/*
 * Swing action whose firing just calls execute on the BatchTaskRunner given at construction; the
 * event is not consulted.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CommandActionB extends AbstractAction
{
	final BatchTaskRunner target;

	CommandActionB(BatchTaskRunner target, String text)
	{
		super(text);
		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e)	{ target.execute(); }
}
