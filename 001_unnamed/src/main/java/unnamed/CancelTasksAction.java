/*
 * Action that cancels every task in a job batch, calling cancelTask on each in the order the
 * batch's task list iterates.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;

class CancelTasksAction extends AbstractAction {
		final ShowTask owner;
		CancelTasksAction(ShowTask owner, String name, JobBatch items) {
		super(name);
		this.owner = owner;
		this.items = items;
	}

	private final JobBatch items;
	@Override
	public void actionPerformed(ActionEvent ignored) {
		// A nonzero mode makes the loop test hasNext before the first task as well; a mode of zero
		// is the case the note below describes.
		int mode = ProgressTask.getMode();
		// when false, the first element is taken without checking hasNext
		boolean checkNext = mode!=0;
		Iterator<ProgressTask> i = items.getTasks().iterator();
		for(;;) {
			if(checkNext) {
				if(!i.hasNext()) {
					break;
				}
			}
			i.next().cancelTask();
			// From the second step on, every pass tests hasNext, so the loop stops once the list
			// is used up.
			checkNext = true;
		}
	}

}
