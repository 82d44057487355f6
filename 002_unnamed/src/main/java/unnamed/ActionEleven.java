package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ActionEleven extends AbstractAction {
    final AppController owner;
    ActionEleven (AppController owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
        this.owner.controller.handleActionEleven();
    }
}
