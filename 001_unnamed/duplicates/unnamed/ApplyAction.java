/*
 * Swing action that, when fired, asks the owning edit panel's editor to apply that panel's target,
 * passing true for both flags.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class ApplyAction extends BaseAction {
    final EditPanel owner;

    ApplyAction(EditPanel owner, Object source, String name, Component c) {
        super(source, name, c);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.getEditor().apply(owner.target, true, true);
    }
}
