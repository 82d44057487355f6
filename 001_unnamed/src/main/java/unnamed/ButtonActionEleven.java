/*
 * Swing action that calls showSelected on the app held by its target ToolbarPanel and does nothing
 * else.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ButtonActionEleven extends AbstractAction
{

    ButtonActionEleven(ToolbarPanel target, String name)
    {
        super(name);
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        target.app.showSelected();
    }

    final ToolbarPanel target;
}
