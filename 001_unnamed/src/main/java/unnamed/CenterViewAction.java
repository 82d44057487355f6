/*
 * Action that re-anchors the owning vector tool at the currently selected entity's center, updates
 * the tool's listener when one is set, and then activates the tool.
 */
package unnamed;

import geometry.Point3dExt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.jogamp.vecmath.Tuple3f;

class CenterViewAction extends AbstractAction {
		final VectorToolPanel owner;
		CenterViewAction(VectorToolPanel owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent ignored) {
		Entity2 entity = SelectionManager.getCurrentSelectedItem();
		Tuple3f center =  (Tuple3f) entity.getPropertyValue(Alignment.CENTER);
		// The anchor must be assigned before the listener block below, because setStart reads
		// owner.anchor.
		owner.anchor = new Point3dExt(center);
		// The entity receives a new Point3f built from the center rather than the tuple read
		// above.
		entity.setPropertyValue(Alignment.CENTER, new org.jogamp.vecmath.Point3f(center), false);
		if(owner.listener!=null) {
			owner.listener.setAxis(owner.target);
			owner.listener.setStart(owner.anchor);
		}
		owner.activate();
	}
}
