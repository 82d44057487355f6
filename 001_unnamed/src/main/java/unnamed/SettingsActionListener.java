/*
 * Reacts to a checkbox by placing owner's mainPanel in owner under LAYOUT_CONSTRAINT or taking it
 * out. Then it revalidates and repaints the owner, its parent and its grandparent.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class SettingsActionListener implements ActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {
		JCheckBox cb = (JCheckBox)e.getSource();
		boolean viewOnly =CameraEditorPanel. isViewOnly();
		boolean selected = cb.isSelected();
		// Unchecking removes the panel and puts it back unless the view is view-only, so it stays
		// hidden only in view-only mode. Checking always adds it.
		if (!selected) {
			owner.remove(owner.mainPanel);
			if (!viewOnly) {
				owner.add(owner.mainPanel,LAYOUT_CONSTRAINT);
			}
		} else {
			owner.add(owner.mainPanel,LAYOUT_CONSTRAINT);
		}
		owner.validate();
		owner.repaint(50);
		// Requires owner to have both a parent and a grandparent. Each repaint is requested within
		// 50 ms.
		owner.getParent().validate();
		owner.getParent().repaint(50);
		owner.getParent().getParent().validate();
		owner.getParent().getParent().repaint(50);
	}

	final ItemPropertiesPanel owner;
	SettingsActionListener(ItemPropertiesPanel owner) {
		this.owner = owner;
	}
	
	private static final String LAYOUT_CONSTRAINT;
	static{
	// The constraint is built by XORing each character with a value picked by its position mod 7.
	char[] chars ="".toCharArray();
	for(int i=0;i<chars.length;i++){
	switch(i%7){
	case 0 : chars[i]^=108^113;break;
	case 1 : chars[i]^=108^42;break;
	case 2 : chars[i]^=108^95;break;
	case 3 : chars[i]^=108^57;break;
	case 4 : chars[i]^=108^44;break;
	case 5 : chars[i]^=108^10;break;
	default: chars[i]^=108^112;break;
	}
	}
	LAYOUT_CONSTRAINT=new String(chars).intern();
	}
}
