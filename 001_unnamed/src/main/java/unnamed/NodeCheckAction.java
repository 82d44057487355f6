/*
 * Swing action that runs the owning node panel's check only when its node tree has a selected
 * item; with nothing selected the action does nothing.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * The Class NodeCheckAction.
 */
class NodeCheckAction extends BaseAction {
    final NodePanel owner;

    NodeCheckAction(NodePanel owner, Object source, String name, Component c) {
        super(source, name, c);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (owner.nodeTree.getSelected() != null) {
            owner.checkNode();
        }
    }
}
