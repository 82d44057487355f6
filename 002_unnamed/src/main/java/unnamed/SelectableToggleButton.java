/*
 * Toggle button bound to one Layer: a click on the already active tool clears the group's
 * selection and, unless toggle mode is on, selects that tool again; a click on another tool
 * selects it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;

public class SelectableToggleButton extends JToggleButton {

	private Layer key;

	public SelectableToggleButton(String label, CaptureDialog modeManager,
			ButtonGroup buttonGroup, Layer key) {
		super(label);
		this.key = key;
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The active tool and toggle mode are read before pruneTools, so the comparison
				// uses the state at click time.
				Layer mode = modeManager.getToolType();
				boolean toggleMode = Mode.isToggleMode();
				modeManager.pruneTools();
				if (mode == SelectableToggleButton.this.key) {
					// clicking the active mode deselects it
					buttonGroup.clearSelection();
					if (!toggleMode)
						modeManager.selectTool(SelectableToggleButton.this.key);
				} else {
					modeManager.selectTool(SelectableToggleButton.this.key);
				}
				// Controls are refreshed after every click, whichever branch ran.
				modeManager.refreshControls();
			}
		});
	}
}
