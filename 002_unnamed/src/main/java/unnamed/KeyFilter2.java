/*
 * Accepts key events only while the owner's pending flag is set; FocusTracker2 sets it on focus
 * gain and clears it on focus loss.
 */
package unnamed;

import java.awt.event.KeyEvent;

class KeyFilter2 implements KeyFilter {

	final StringValueEditor owner;

	KeyFilter2(StringValueEditor editor) {
		owner = editor;
	}

	@Override
	public boolean accepts(KeyEvent evt) {
		return this.owner.pending;
	}

	@Override
	public boolean isActive2() {
		return false;
	}
}
