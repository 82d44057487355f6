/*
 * Placeholder-menu action whose handler is empty, so selecting it does nothing beyond what Swing
 * itself does for a menu item.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class IdleAction extends AbstractAction
{

    private static final long serialVersionUID = -5290487863856268655L;
    final PlaceholderMenu owner;

    IdleAction(PlaceholderMenu menu, String s)
    {
        super(s);
        owner = menu;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
    }
}
