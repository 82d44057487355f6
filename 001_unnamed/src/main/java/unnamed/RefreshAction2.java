/*
 * Window action that forwards each firing to the owning MainWindow's exportData method, ignoring
 * the event.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction2 extends AbstractAction
{

    final MainWindow owner;

    RefreshAction2(MainWindow mainWindow, String s)
    {
        super(s);
        owner = mainWindow;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        owner.exportData();
    }
}
