/*
 * On each change event, sets the frame's toggle button tooltip to the text returned by
 * buildSelectionState.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ToolTipUpdater implements ChangeListener {

    final MainFrame owner;

	ToolTipUpdater(MainFrame _left) {
        owner = _left;
    }

	@Override
    public void stateChanged(ChangeEvent e) {
        owner.toggleButton.setToolTipText(owner.buildSelectionState());
    }
}
