package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Shows the camera panel of a camera shot dialog in the given panel while the check box is ticked.
 */
class ToggleListener2 implements ActionListener {
	@Override
	public void actionPerformed(ActionEvent e) {
		boolean selected = ((JCheckBox) e.getSource()).isSelected();
		// The panel is removed first and added back only when ticked, so it is never added twice.
		panel.remove(owner.cameraPanel);
		if (selected) {
			panel.add(owner.cameraPanel);
		}
		panel.validate();
		panel.repaint(50);
		// The parent is laid out again too, so the change in the panel's size reaches the layout
		// around it.
		panel.getParent().validate();
		panel.getParent().repaint(50);
	}

	final CameraShotDialog owner;

	private final JPanel panel;

	ToggleListener2(CameraShotDialog owner, JPanel panel) {
		this.owner = owner;
		this.panel = panel;
	}
}
