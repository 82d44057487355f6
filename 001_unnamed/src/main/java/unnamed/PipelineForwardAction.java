package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The progress button of a pipeline run: forwards the click to the running task, which cancels it. */
class PipelineForwardAction extends AbstractAction
{
    final PipelineTask owner;

    PipelineForwardAction(PipelineTask owner, String name)
    {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Each click calls cancelTask again; nothing here stops repeated clicks.
        owner.cancelTask();
    }
}
