/*
 * Named Swing action tied to an EditorFrame whose actionPerformed is empty, so triggering it
 * changes nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EditorNoOpAction extends AbstractAction
{

    EditorNoOpAction(EditorFrame owner, String name)
    {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
    }

    final EditorFrame owner;
}
