/*
 * Action that sets the panel's start point to the selected item's center, converted by the item's
 * material. It then notifies the panel's listener and calls onButtonPressed.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.jogamp.vecmath.Tuple3f;

import geometry.Point3dExt;

class CenterPointAction extends AbstractAction {
	final ActionPanel node;

	CenterPointAction(ActionPanel panel, String text) {
		super(text);

		this.node = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Item5 item = Registry2.getSelectedItem();
		this.node.startPoint = new Point3dExt((Tuple3f) item.getProperty(Anchor.CENTER));
		item.getMaterial().toWorld(this.node.startPoint, false);
		// The listener is optional; when present, it is told about the target first and then about
		// the new start point.
		if (this.node.listener != null) {
			this.node.listener.notifyChange(this.node.target);
			this.node.listener.notifyChange(this.node.startPoint);
		}
		this.node.onButtonPressed();
	}
}
