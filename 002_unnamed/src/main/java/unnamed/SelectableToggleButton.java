package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;

public class SelectableToggleButton extends JToggleButton {

	private Mode key;

	public SelectableToggleButton(String label, CaptureDialog modeManager,
			ButtonGroup buttonGroup, Mode key) {
		super(label);
		this.key = key;
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Mode mode = modeManager.getMode();
				boolean toggleMode = Mode.isToggleMode();
				modeManager.clearTools();
				if (mode == SelectableToggleButton.this.key) {
					// clicking the active mode deselects it
					buttonGroup.clearSelection();
					if (!toggleMode)
						modeManager.setMode(SelectableToggleButton.this.key);
				} else {
					modeManager.setMode(SelectableToggleButton.this.key);
				}
				modeManager.updateControls();
			}
		});
	}
}
