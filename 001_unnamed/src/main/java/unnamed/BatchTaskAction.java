package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The button action of a running {@link BatchTask}'s progress panel: it cancels the task.
 */
public class BatchTaskAction extends AbstractAction {

    private final BatchTask task;

    public BatchTaskAction(BatchTask task, String name) {
        super(name);
        this.task = task;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (task != null && !task.isDone()) {
            task.cancelTask();
        }
    }
}
