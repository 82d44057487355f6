/*
 * On each action, updates the owner's icon only while it is busy, then clears the busy flag and
 * shows the popup.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionOwnerListener implements ActionListener {
    final ItemListFrame2 owner;
    ActionOwnerListener(ItemListFrame2 owner) {
        this.owner = owner;
    }
    public void actionPerformed(ActionEvent e) {
        if (owner.isBusy()) {
            owner.updateIcon();
        }
        // Clearing must come after the isBusy check, or updateIcon would never run.
        owner.setBusy(false);
        owner.showPopup();
    }
}
