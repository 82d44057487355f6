/*
 * Menu action that opens the path of the entity given at construction with Browser.open each time
 * it fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowSelectionAction extends AbstractAction {

		final EntityMenu owner;

		ShowSelectionAction(EntityMenu owner, String name,
			Entity source) {
		super(name);
		this.owner = owner;
		this.source = source;
	}
	private final Entity source;
	@Override
	public void actionPerformed(ActionEvent ignored) {
		Browser.open(source.getPath());
	}
}
