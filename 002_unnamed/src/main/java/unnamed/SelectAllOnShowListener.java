/*
 * On each show, reports the LabeledInputDialog to AppContext2 via onShown, then selects all text
 * in its input field so typing replaces it.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/* package */ class SelectAllOnShowListener extends ComponentAdapter {
	final LabeledInputDialog owner;
	
	SelectAllOnShowListener(final LabeledInputDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void componentShown(final ComponentEvent e) {
		AppContext2.getInstance().onShown(this.owner);
		this.owner.inputField.selectAll();
	}
}
