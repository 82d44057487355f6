package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * The Class ActivateViewAction.
 */
class ActivateViewAction extends BaseAction {
    final SplitPaneToolbar owner;

    ActivateViewAction(SplitPaneToolbar owner, Object source, String name, Component c) {
        super(source, name, c);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // starts the viewer: the default view becomes the active one and the 3D views are built again
        AppContext5 context = owner.getContext();
        context.setActiveView(context.getDefaultView());
        for (ViewDockable view : context.getRegistered(ViewDockable.class)) {
            view.refresh();
        }
    }
}
