package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Toggles whether the owner frame expands the selection, then refreshes it. */
class ToggleSecondAction extends AbstractAction
{
	final MainFrame2 owner;

	ToggleSecondAction(MainFrame2 owner, String text)
	{
		super(text);
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.setExpansionEnabled(!owner.getExpansionEnabled());
		// Refreshes after the flip so the selection follows the new setting.
		owner.refreshSelection(false);
	}
}
