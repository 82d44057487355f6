/*
 * On each key release, selects the panel's custom button if it is not already selected, then
 * refreshes the PathChooserPanel2.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/* package */ class KeyReleaseCheckListener extends KeyAdapter {
	final PathChooserPanel2 owner;
	
	KeyReleaseCheckListener(final PathChooserPanel2 owner) {
		this.owner = owner;
	}
	
	@Override
	public void keyReleased(final KeyEvent e) {
		if(!this.owner.customButton.isSelected()) {
			this.owner.customButton.setSelected(true);
		}
		this.owner.refresh();
	}
}
