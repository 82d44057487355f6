/*
 * Panel whose setEnabled applies the same enabled state to itself and then to each direct child
 * component. Deeper descendants change only if those children pass the state on themselves.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JPanel;

class ChildEnablingPanel extends JPanel {
	final ItemPropertiesPanel host;
	ChildEnablingPanel(ItemPropertiesPanel host) {
		super();
		this.host = host;
	}
	@Override
	public void setEnabled(boolean a) {
		super.setEnabled(a);
		Component[] components;
		for (int j = (components = this.getComponents()).length, cValue = 0; cValue < j; cValue++) {
			Component c = components[cValue];
			c.setEnabled(a);
		}
	}
}
