package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class ResetAction extends BaseAction {
    final IconPanel owner;

    ResetAction(IconPanel owner, Object source, String name, Component c) {
        super(source, name, c);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        IconPanel.iconLabel.reset();
    }
}
