/*
 * Menu action that calls navigate on the bound target, which must be a NavigableModel or the cast
 * fails at firing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NavigateAction extends AbstractAction {
		final EntityMenu owner;
		NavigateAction(EntityMenu owner, String name,
			Bindable target) {
		super(name);
		this.owner = owner;
		this.target = target;
	}
	private final Bindable target;
	@Override
	public void actionPerformed(ActionEvent ignored) {
		((NavigableModel)target).navigate();
	}
}
