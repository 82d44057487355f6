/*
 * Menu action that shows the bound target, which must be a Geometry2; the cast is checked at each
 * firing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowGeometryAction extends AbstractAction {
		final GeometryMenu owner;
		ShowGeometryAction(GeometryMenu owner, String name,
			Bindable target) {
		super(name);
		this.owner = owner;
		this.target = target;
	}
	private final Bindable target;
	
	private static final long serialVersionUID = 1L;
	@Override
	public void actionPerformed(ActionEvent ignored) {
		((Geometry2)target).show();
	}
}
