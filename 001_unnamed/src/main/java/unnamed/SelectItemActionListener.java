/*
 * Action listener bound at construction to one event record; every action asks the owner dialog
 * context to select that record.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectItemActionListener implements ActionListener {
    final DialogContext owner;

    private final EventRecord item;

    SelectItemActionListener(DialogContext owner, EventRecord item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.selectItem(this.item);
    }
}
