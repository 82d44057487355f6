package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CommandActionC extends AbstractAction
{
	final ProgressListenerImpl target;

	CommandActionC(ProgressListenerImpl target, String text)
	{
		super(text);
		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e)	{ target.execute(); }
}
