/*
 * Swing action that deselects the owner's layout toggle and shows the left divider button while
 * hiding the right one; ShowSecondPanelAction sets the opposite state.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class ShowFirstPanelAction extends BaseAction {
    final SplitPaneToolbar owner;

    ShowFirstPanelAction(SplitPaneToolbar owner, Object source, String name, Component c) {
        super(source, name, c);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.layoutToggle.setSelected(false);
        owner.leftDividerButton.setVisible(true);
        owner.rightDividerButton.setVisible(false);
    }
}
