package unnamed;

import app.effect.SelectionFilter;

import javax.swing.JMenu;

/**
 * Menu offering, for one item, to isolate it, exclude it or drop its isolation mode in a {@link SelectionFilter}.
 */
class SelectionFilterMenu extends JMenu {

	private static final long serialVersionUID = 1L;
	private final SelectionFilter handler;

	SelectionFilterMenu(String title, SelectionFilter handler) {
		super(title);
		this.handler = handler;
	}

	SelectionFilter getHandler() {
		return handler;
	}

	/**
	 * Rebuilds the menu's entries for the given item; an item of null leaves the menu empty and disabled.
	 */
	void setItem(ChildGroup item, String isolateName, String excludeName, String noneName) {
		// Entries are rebuilt each time, so the actions for the previous item are dropped.
		removeAll();
		setEnabled(item != null);
		if (item == null) {
			return;
		}
		add(new IsolateItemAction(this, isolateName, handler, item));
		add(new ExcludeItemAction(this, excludeName, handler, item));
		addSeparator();
		// The none action sits below a separator, apart from isolate and exclude.
		add(new DispatchNoneAction(this, noneName, handler, item));
	}
}
