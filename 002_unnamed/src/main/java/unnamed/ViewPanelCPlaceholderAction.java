/*
 * Swing action owned by a settings frame; its handler has an empty body, so firing it has no
 * effect.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ViewPanelCPlaceholderAction extends AbstractAction {
    final SettingsFrame owner;
    ViewPanelCPlaceholderAction (SettingsFrame owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
    }
}
