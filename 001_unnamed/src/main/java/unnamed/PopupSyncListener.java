/*
 * Keeps a check-box menu item in step with a button: each time the popup is about to show, the
 * check box copies the button's selected and enabled state, text, icon, tooltip and visibility.
 */
package unnamed;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class PopupSyncListener implements PopupMenuListener {
    final AbstractButton owner;
    private final JCheckBoxMenuItem checkBox;

    PopupSyncListener(AbstractButton owner, JCheckBoxMenuItem checkBox) {
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        checkBox.setSelected(owner.isSelected());
        checkBox.setEnabled(owner.isEnabled());
        checkBox.setText(owner.getText());
        checkBox.setIcon(owner.getIcon());
        checkBox.setToolTipText(owner.getToolTipText());
        checkBox.setVisible(owner.isVisible());
    }

    /**
     * Closing or cancelling the popup leaves the check box as last copied.
     */
    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
    }
}
