package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleSecondFlagAndRefreshAction extends AbstractAction {
    final AppController owner;
    ToggleSecondFlagAndRefreshAction (AppController owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
        this.owner.controller.setSecondFlagEnabled(!this.owner.controller.isSecondFlagEnabled());
        this.owner.controller.refresh();
    }
}
