/*
 * Reacts to a checkbox by placing the owner's detailPanel in the given panel under
 * LAYOUT_CONSTRAINT or taking it out. Then it revalidates and repaints that panel and its parent.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

class ToggleActionListener implements ActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {
		boolean editMode = CameraEditorPanel.isEditable();
		boolean selected = ((JCheckBox)e.getSource()).isSelected();
		// Unchecking removes the detail panel and puts it back when editing is allowed, so it
		// stays hidden only when the editor is not editable. Checking always adds it.
		if (!selected) {
			panel.remove(owner.detailPanel);
			if (editMode) {
				panel.add(owner.detailPanel, LAYOUT_CONSTRAINT);
			}
		} else {
			panel.add(owner.detailPanel, LAYOUT_CONSTRAINT);
		}
		panel.validate();
		panel.repaint(50);
		// The given panel must have a parent. Each repaint is requested within 50 ms.
		panel.getParent().validate();
		panel.getParent().repaint(50);
	}

	final CameraEditorPanel owner;
	ToggleActionListener(CameraEditorPanel owner,JPanel panel) {
		this.owner = owner;
		this.panel = panel;
	}
	private final JPanel panel;

	
	private static final String LAYOUT_CONSTRAINT;
	static{
	// The constraint is built by XORing each character with a value picked by its position mod 7.
	char[] chars ="".toCharArray();
	for(int i=0;i<chars.length;i++){
	switch(i%7){
	case 0 : chars[i]^=59^122;break;
	case 1 : chars[i]^=59^32;break;
	case 2 : chars[i]^=59^21;break;
	case 3 : chars[i]^=59^99;break;
	case 4 : chars[i]^=59^8;break;
	case 5 : chars[i]^=59^3;break;
	default: chars[i]^=59^102;break;
	}
	}
	LAYOUT_CONSTRAINT=new String(chars).intern();
	}
	
}
