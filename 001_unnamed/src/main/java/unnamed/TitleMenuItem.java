/*
 * A menu entry rendered as a bold, centred header item, built by SwingMenuItems from this entry.
 */
package unnamed;

import annotations.NonNull;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

/**
 * Simple item for section headers in menus.
 */
public class TitleMenuItem extends MenuEntry {

	public TitleMenuItem(@NonNull LocalizedString text) {
		this(text, (Icon) null);
	}
	
	public TitleMenuItem(@NonNull LocalizedString text, String base) {
		this(text, IconLoader.loadIcon("", base, 16) );
	}
	
	public TitleMenuItem(@NonNull LocalizedString text, Icon icon) {
		super(text, icon);
	}
	
	@Override
	public JMenuItem createMenuItem() {
		JMenuItem item = SwingMenuItems.createMenuItem(this);
		// Bold text and centred alignment set the header apart from normal items.
		item.setFont(item.getFont().deriveFont(Font.BOLD));
		item.setHorizontalAlignment(JLabel.CENTER);
		// Keeps the last created item in the inherited menuItem field.
		menuItem = item;
		return item;
	}

}
