/*
 * Ignores every action event, and never reads the ActionCommandListener it stores as its owner.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NoOpListener2 implements ActionListener {
    final ActionCommandListener owner;
    NoOpListener2(ActionCommandListener owner) {
        this.owner = owner;
    }
    public void actionPerformed(ActionEvent e) {}
}
