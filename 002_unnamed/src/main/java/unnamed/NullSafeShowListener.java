/*
 * Reports the RadioChoiceDialog to AppContext2 through onShown when it is shown, and skips the
 * call while AppContext2.getInstance() returns null.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/* package */ class NullSafeShowListener extends ComponentAdapter {
	final RadioChoiceDialog owner;
	
	NullSafeShowListener(final RadioChoiceDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void componentShown(final ComponentEvent e) {
		if(AppContext2.getInstance() != null) {
			AppContext2.getInstance().onShown(this.owner);
		}
	}
}
