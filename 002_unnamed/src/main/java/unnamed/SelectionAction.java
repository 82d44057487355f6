package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectionAction extends AbstractAction {
	final AbstractSelectionTask target;

	SelectionAction(AbstractSelectionTask target, String text) {
		super(text);

		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SelectableItem selection = this.target.getCurrentSelection();
		this.target.cancel2();
		if (!this.target.isAcceptable((Object) selection))
			selection = null;
		Registry2.getInstance().select(this.target, selection);
	}
}
