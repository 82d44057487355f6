/*
 * Menu action that excludes one fixed child group through the selection filter it was built with,
 * each time it fires.
 */
package unnamed;

import app.effect.SelectionFilter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExcludeItemAction extends AbstractAction {	
	private static final long serialVersionUID = 1L;
		final SelectionFilterMenu owner;
		ExcludeItemAction(SelectionFilterMenu owner, String name,
			SelectionFilter handler, ChildGroup item) {
		super(name);
		this.owner = owner;
		this.handler = handler;
		this.argument = item;
	}
	/**
	 * Group passed to exclude; final, so repeated firings always name the same group.
	 */
	private final ChildGroup argument;
	private final SelectionFilter handler;
	@Override
	public void actionPerformed(ActionEvent ignored) {
		handler.exclude(argument);
	}
}
