package unnamed;

import javax.swing.JLabel;

/**
 * simple helper class for adding clipboard functionality to JLabel components
 */
@Deprecated
public class LegacyLabelContextMenu extends ContextMenus {

    /**
     *
     * @param label Label to wrap with context menu item
     * @param menuText Text of context menu item
     * @param prefix Text from whose first occurrence on the copied text starts
     * @param useToolTip Use the tool tip (rather than label) text when setting clipboard data text value
     */
    public LegacyLabelContextMenu(JLabel label, String menuText, String prefix, boolean useToolTip) {
        super(label, menuText, prefix, useToolTip);
    }


}
