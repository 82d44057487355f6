package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * The Class ActivateViewAction.
 */
class ActivateViewAction extends BaseAction {
    final SplitPanel owner;

    ActivateViewAction(SplitPanel owner, Object source, String name, Component c) {
        super(source, name, c);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.viewer.start();
    }
}
