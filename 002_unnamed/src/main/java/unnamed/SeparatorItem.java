/*
 * Menu entry that always creates a popup-menu separator; it takes an optional context and ignores
 * labels.
 */
package unnamed;

import annotations.NonNull;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class SeparatorItem extends BaseMenuItem {
    public SeparatorItem()
    {
        this(null);
    }
    public SeparatorItem(@NonNull Context3 context) {
        setContext(context);
    }
    @Override
    public JComponent createItem() {
        return new JPopupMenu.Separator();
    }

	/**
	 * Labels have no effect on a separator.
	 */
	public void addLabel(String prependName, Object... postpendNames) {}

}
