/*
 * Swing action that runs the CLASHES constant of BufferAction when fired; the handler reaches
 * BufferAction directly rather than through the stored ToolbarHolder owner.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import buffers.BufferAction;

class ShowClashesAction extends AbstractAction
{
    private static final long serialVersionUID = 4985700926601940098L;
    final ToolbarHolder owner;
    ShowClashesAction(ToolbarHolder owner, String name) {
        super(name);
        this.owner = owner;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        BufferAction.CLASHES.run();
    }
}
