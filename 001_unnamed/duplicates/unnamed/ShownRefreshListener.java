/*
 * When the owner dialog is shown and its info panel exists and is visible, re-applies the owner's
 * settings and rechecks its path.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownRefreshListener extends ComponentAdapter {
	final SceneDialog owner;

	ShownRefreshListener(SceneDialog owner) {
		this.owner = owner;
	}

	@Override
	public void componentShown(ComponentEvent e) {
		if (owner.infoPanel == null || !owner.infoPanel.isVisible())
			return;

		// ignoreChanges is true only for the two calls below.
		owner.ignoreChanges = true;
		owner.applySettings();
		owner.checkPathChange();
		owner.ignoreChanges = false;
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}
	
}
