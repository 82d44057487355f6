/*
 * Swing action that selects the owner's layout toggle, hides the left divider button and shows the
 * right one, the mirror of what ShowFirstPanelAction sets.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class ShowSecondPanelAction extends BaseAction {
    final SplitPaneToolbar owner;

    ShowSecondPanelAction(SplitPaneToolbar owner, Object source, String name, Component c) {
        super(source, name, c);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.layoutToggle.setSelected(true);
        owner.leftDividerButton.setVisible(false);
        owner.rightDividerButton.setVisible(true);
    }
}
