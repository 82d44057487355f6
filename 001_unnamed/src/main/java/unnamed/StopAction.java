/*
 * Swing action bound to a Player that calls its stop method when fired; the owner is fixed at
 * construction.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class StopAction extends BaseAction {
    final Player owner;

    StopAction(Player owner, Object source, String name, Component component) {
        super(source, name, component);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.stop();
    }
}
