/*
 * Swing action that flips the owner's selection-enabled flag, then calls refreshSelection(false)
 * on the owner after the flip.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleFlagAction extends AbstractAction
{
	final MainFrame2 owner;
	ToggleFlagAction(MainFrame2 owner, String text)
	{
		super(text);
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.setSelectionEnabled(!owner.getSelectionEnabled());
		owner.refreshSelection(false);
	}
}
