/*
 * Action that asks its Listenable target to refresh each time it fires; it keeps no other state.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction3 extends AbstractAction {
	final Listenable target;

	RefreshAction3(Listenable target, String text) {
		super(text);

		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.target.refresh();
	}
}
