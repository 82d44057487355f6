/*
 * When the SceneViewerDialog is shown and its info panel exists and is visible, reloads the dialog
 * and checks for a path change, with updating set to true around both calls.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class VisibleRefreshListener extends ComponentAdapter {
	final SceneViewerDialog owner;
	
	VisibleRefreshListener(final SceneViewerDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void componentShown(final ComponentEvent e) {
		if(this.owner.infoPanel != null && this.owner.infoPanel.isVisible()) {
			this.owner.updating = true;
			this.owner.reload();
			this.owner.checkPathChanged();
			this.owner.updating = false;
		}
	}
	
	@Override
	public void componentHidden(final ComponentEvent e) {
	
	}
}
