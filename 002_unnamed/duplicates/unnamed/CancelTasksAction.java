/*
 * Swing action that cancels each background task of its chain, in iteration order.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;

class CancelTasksAction extends AbstractAction {
	final ActionContext owner;
	private final TaskChain items;

	CancelTasksAction(ActionContext owner, String text, TaskChain items) {
		super(text);

		this.owner = owner;
		this.items = items;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String name = BackgroundTask.getCurrentName();
		Iterator<BackgroundTask> iterator = this.items.getTasks().iterator();
		// The flag alternates a hasNext check with handling one task; the current name only
		// decides whether the first step is that check.
		boolean checkNext = name != null;
		while (true) {
			if (checkNext) {
				if (!iterator.hasNext())
					return;
				checkNext = false;
				continue;
			}
			BackgroundTask task = iterator.next();
			task.cancel();
			checkNext = true;
		}
	}
}
