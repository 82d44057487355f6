/*
 * Action listener that ignores every event; it holds the listener that created it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NoOpActionListener2 implements ActionListener {
    final RegisterActionListener owner;

    NoOpActionListener2(RegisterActionListener owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // No operation
    }
}
