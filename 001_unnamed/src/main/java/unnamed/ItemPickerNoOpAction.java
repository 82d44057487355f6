/*
 * Named Swing action tied to an ItemPickerFrame whose actionPerformed is empty, so triggering it
 * changes nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ItemPickerNoOpAction extends AbstractAction
{

    ItemPickerNoOpAction(ItemPickerFrame owner, String name)
    {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
    }

    final ItemPickerFrame owner;
}
