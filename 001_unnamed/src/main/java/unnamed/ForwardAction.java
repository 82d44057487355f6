package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The button action of the progress panel of a batch operation: it asks the operation to stop.
 */
class ForwardAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final BatchOperation owner;

    ForwardAction(BatchOperation owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // cancelTask is all this does; nothing here waits for the operation to stop.
        owner.cancelTask();
    }
}
