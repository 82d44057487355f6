/*
 * Forwards every change event to the owning tool panel so it updates its label, without looking at
 * the event.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ChangeHandler implements ChangeListener {

	final ToolPanel owner;

	ChangeHandler(ToolPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		owner.updateLabel();
	}

}
