/*
 * Swing action that inverts the owner's parent-enabled flag, then calls refreshSelection(false) so
 * the refresh always follows the change.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleStateAction extends AbstractAction
{
	final MainFrame2 owner;

	ToggleStateAction(MainFrame2 owner, String text)
	{
		super(text);
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.setParentEnabled(!owner.getParentEnabled());
		owner.refreshSelection(false);
	}
}
