/*
 * Flips the owner's search panel visibility on each action, showing it when hidden and hiding it
 * when shown.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleActionListener implements ActionListener {
    final OptionsFrame owner;
    ToggleActionListener(OptionsFrame owner) {
        this.owner = owner;
    }
    public void actionPerformed(ActionEvent e) {
        owner.searchPanel.setVisible(!owner.searchPanel.isVisible());
    }
}
