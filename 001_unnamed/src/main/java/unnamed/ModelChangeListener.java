package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ModelChangeListener implements ChangeListener {

	final ModeSelectorPanel model;
	
	/**
	 * @param model The panel whose info label is updated
	 */
	ModelChangeListener(ModeSelectorPanel model) {
		this.model = model;
	}

	/**
	 * Update the info label on a state change
	 */
	@Override
	public void stateChanged(ChangeEvent evt) {
		this.model.updateInfoLabel();
	}
}
