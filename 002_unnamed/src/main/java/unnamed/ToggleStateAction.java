package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleStateAction extends AbstractAction
{
	final MainFrame owner;

	ToggleStateAction(MainFrame owner, String text)
	{
		super(text);
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.setParentSelectable(!owner.isParentSelectable());
		owner.refreshSelection(false);
	}
}
