/*
 * Placeholder-menu action with an empty handler: it only supplies a label, and firing it does
 * nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SpacerAction extends AbstractAction
{

    private static final long serialVersionUID = 1L;
    final PlaceholderMenu owner;

    SpacerAction(PlaceholderMenu menu, String s)
    {
        super(s);
        owner = menu;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
    }
}
