package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleFlagAction extends AbstractAction
{
	final MainFrame owner;
	ToggleFlagAction(MainFrame owner, String text)
	{
		super(text);
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.setSelectedVisible(!owner.isSelectedVisible());
		owner.refreshSelection(false);
	}
}
