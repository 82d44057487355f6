package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * The action button of the split view bar: the default view becomes the active one and the 3D
 * views are built again.
 */
class ActionListenerA extends BaseAction {
	final SplitViewToolBar owner;

	ActionListenerA(SplitViewToolBar owner, Object source, String name, Component c) {
		super(source, name, c);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The default view becomes active first; then every registered view is refreshed, not only
		// the default one.
		AppContext5 context = owner.getContext();
		context.setActiveView(context.getDefaultView());
		for (ViewDockable view : context.getRegistered(ViewDockable.class)) {
			view.refresh();
		}
	}
}
