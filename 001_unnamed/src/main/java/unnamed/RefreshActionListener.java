/*
 * On each action, closes the dialog context if it is open, turns input off and then resets it, in
 * that order.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener {
    final DialogContext owner;

    RefreshActionListener(DialogContext owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (this.owner.isOpen()) {
            this.owner.close();
        }

        this.owner.setAllowInput(false);
        this.owner.reset();
    }
}
