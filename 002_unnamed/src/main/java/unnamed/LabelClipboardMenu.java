/*
 * Deprecated subclass that only passes its arguments to the ClipboardMenu label constructor and
 * adds no behaviour.
 */
package unnamed;

import javax.swing.JLabel;

@Deprecated
public class LabelClipboardMenu extends ClipboardMenu {
	public LabelClipboardMenu(JLabel target, String menutext, String insert, boolean isTooltip) {
		super(target, menutext, insert, isTooltip);
	}
}
