/*
 * Copies the owner MenuItem's checked state, enabled state, text, icon, tooltip and visibility
 * onto a checkbox menu item just before its popup opens.
 */
package unnamed;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Updates the menu checkbox properties from the owner action.
 */
class CheckBoxMenuSyncListener implements PopupMenuListener {
	final MenuItem owner;
	private final JCheckBoxMenuItem checkBox;

	CheckBoxMenuSyncListener(MenuItem owner, JCheckBoxMenuItem checkBox) {
		this.owner = owner;
		this.checkBox = checkBox;
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// Because the copy happens on each opening, changes made to the owner while the menu is
		// closed show up next time.
		checkBox.setSelected(owner.isChecked());
		checkBox.setEnabled(owner.isEnabled());
		checkBox.setText(owner.getText());
		checkBox.setIcon(owner.getIcon());
		checkBox.setToolTipText(owner.getTooltipText());
		checkBox.setVisible(owner.isVisibleState());
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {

	}
}
