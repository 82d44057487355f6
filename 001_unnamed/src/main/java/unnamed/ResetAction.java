/*
 * Swing action that, when fired, resets the icon label held in a static field of LayoutDemoFrame,
 * so the same label is reset whichever owner was given.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class ResetAction extends BaseAction {
    final LayoutDemoFrame owner;

    ResetAction(LayoutDemoFrame owner, Object source, String name, Component c) {
        super(source, name, c);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        LayoutDemoFrame.iconLabel.reset();
    }
}
