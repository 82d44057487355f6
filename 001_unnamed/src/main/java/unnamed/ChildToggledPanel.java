/*
 * Panel that passes its own enabled state to every direct child component, so a group of controls
 * toggles together; the loop does not visit grandchildren.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JPanel;

class ChildToggledPanel extends JPanel {
	final CameraEditorPanel runner;
	ChildToggledPanel(CameraEditorPanel runner) {
		super();
		this.runner = runner;
	}
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		Component[] components;
		int i = (components = this.getComponents()).length;
		for (int j = 0; j < i; j++) {
			Component component = components[j];
			component.setEnabled(enabled);
		}
	}
}
