/*
 * A menu entry that renders as a popup-menu separator line with an optional tooltip.
 */
package unnamed;

import annotations.Nullable2;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Simple item for separator lines in menus.
 */
public class SeparatorEntry extends MenuEntry {

	public SeparatorEntry() {
		// Passes a null tooltip.
		this(null);
	}
	
	public SeparatorEntry(@Nullable2 Bindable tooltip) {
		withTooltip(tooltip);
	}
	
	@Override
	public JComponent createMenuItem() {
		// Returns a new separator on every call.
		return new JPopupMenu.Separator();
	}
	
	public void setDescription(String shortcutDescParam, Object...args) {
		
	}
}
