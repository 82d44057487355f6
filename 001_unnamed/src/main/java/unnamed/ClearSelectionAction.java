/*
 * Menu action that detaches the bound target from its panel by giving it a null panel; the target
 * must be an Entity2 or the cast fails.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClearSelectionAction extends AbstractAction {
		final EntityPanelMenu owner;
		ClearSelectionAction(EntityPanelMenu owner, String name,
			Bindable target) {
		super(name);
		this.owner = owner;
		this.target = target;
	}
	private final Bindable target;
	@Override
	public void actionPerformed(ActionEvent ignored) {
		((Entity2)target).setPanel((BasePanel)null);
	}
}
