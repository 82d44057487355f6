package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The progress button of an export: forwards the click to the running task, which cancels it. */
class ExportForwardAction extends AbstractAction
{

    final ExportTask owner;

    ExportForwardAction(ExportTask owner, String name)
    {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Every click calls cancelTask, including clicks after the task has ended.
        owner.cancelTask();
    }
}
