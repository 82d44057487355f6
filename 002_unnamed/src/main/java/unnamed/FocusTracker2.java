/*
 * Ties an editor's pending flag and change-listener registration to focus. Gaining focus sets
 * pending and adds the listener to any AppContext2 instance, and losing focus undoes both.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class FocusTracker2 implements FocusListener {

	final StringValueEditor owner;

	FocusTracker2(StringValueEditor editor) {
		owner = editor;
	}

	@Override
	public void focusLost(FocusEvent e) {
		owner.pending = false;
		AppContext2.findInstance().ifPresent(state -> state.removeListener(owner.changeListener));
	}

	@Override
	public void focusGained(FocusEvent e) {
		owner.pending = true;
		AppContext2.findInstance().ifPresent(state -> state.addListener(owner.changeListener));
	}

}
