package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ActionNine extends AbstractAction {
    final AppController owner;
    ActionNine (AppController owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
        this.owner.controller.handleActionNine();
    }
}
