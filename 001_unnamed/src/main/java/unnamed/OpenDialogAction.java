/*
 * Swing action that opens a new ObservationEditor on the owning MainFrame's session, with null as
 * its second argument, then repaints the frame.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OpenDialogAction extends AbstractAction
{

    OpenDialogAction(MainFrame owner, String name)
    {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        ObservationEditor editor = new ObservationEditor(owner.session, null);
        editor.setVisible(true);
        // pack runs after setVisible, so the window is sized only once it is already showing.
        editor.pack();
        owner.repaint();
    }

    final MainFrame owner;
}
