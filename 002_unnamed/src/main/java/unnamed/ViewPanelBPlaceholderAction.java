/*
 * Swing action owned by a page chooser frame; its handler has an empty body, so firing it has no
 * effect.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ViewPanelBPlaceholderAction extends AbstractAction {
    final PageChooserFrame owner;
    ViewPanelBPlaceholderAction (PageChooserFrame owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
    }
}
