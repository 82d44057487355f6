package unnamed;

import geometry.Point3;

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
		Tuple3f center =  (Tuple3f) entity.getProperty(Alignment.CENTER);
		owner.anchor = new Point3(center);
		entity.getPositions().set(owner.anchor, false);
		if(owner.listener!=null) {
			owner.listener.onPointChanged(owner.target);
			owner.listener.onPointChanged(owner.anchor);
		}
		owner.activate();
	}
}
