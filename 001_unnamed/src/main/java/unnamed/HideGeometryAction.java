/*
 * Menu action that hides the bound target, which must be a Geometry2; the cast is checked at each
 * firing, not at construction.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class HideGeometryAction extends AbstractAction {
		final GeometryMenu owner;

	private static final long serialVersionUID = 1L;

	HideGeometryAction(GeometryMenu owner, String name,
			Bindable target) {
		super(name);
		this.owner = owner;
		this.target = target;
	}

	private final Bindable target;

	@Override
	public void actionPerformed(ActionEvent ignored) {
		((Geometry2) target).hide();
	}
}
