/*
 * Binds one ActionResult at construction and passes it to the owner frame's attach method every
 * time the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ItemActionListener implements ActionListener {
    final ItemListFrame2 owner;
    private final ActionResult item;
    ItemActionListener(ItemListFrame2 owner, ActionResult item) {
        this.owner = owner;
        this.item = item;
    }
    public void actionPerformed(ActionEvent event) {
        owner.attach(item);
    }
}
