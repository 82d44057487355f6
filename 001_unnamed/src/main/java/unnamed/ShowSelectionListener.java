package unnamed;
import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.SelectableDockAction;
import bibliothek.gui.dock.event.SelectableDockActionListener;
import java.util.Set;
class ShowSelectionListener implements SelectableDockActionListener {
	final ViewDockable2 owner;
	
	ShowSelectionListener(ViewDockable2 owner) {
		this.owner = owner;
	}
	/**
	 * While owner.updating is set, selection changes are ignored, so the owner setting the action
	 * itself does not call setShown back.
	 */
	@Override
	public void selectedChanged(SelectableDockAction action, Set<Dockable> dockables) {
		// the show action is selected while the view's heading is shown, that is while "shown" is false
		if(!owner.updating)
			owner.setShown(!owner.showAction.isSelected());
	}
}
