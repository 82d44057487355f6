/*
 * Swing action owned by a mission dialog; its handler has an empty body, so firing it has no
 * effect.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ViewPanelDPlaceholderAction extends AbstractAction {
    final MissionDialog owner;
    ViewPanelDPlaceholderAction (MissionDialog owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
    }
}
