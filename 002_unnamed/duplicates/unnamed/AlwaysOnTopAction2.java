/*
 * Swing action that sets the owner frame's always-on-top state to match whether its always-on-top
 * button is currently selected.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AlwaysOnTopAction2 extends AbstractAction
{
	final MainFrame2 owner;
	AlwaysOnTopAction2(MainFrame2 owner, String name) {
		super(name);
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.setAlwaysOnTop(owner.alwaysOnTopButton.isSelected());
	}
}
