/*
 * Builds a JMenuItem from an entry's text, enabled state, icon and bold flag, and sets its
 * preferred height to the entry's getHeight.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JMenuItem;

public class SwingMenuItems {
    private SwingMenuItems() {}

    public static JMenuItem createMenuItem(MenuEntry2 item) {
        boolean alt = Flags.queryAlt();
        JMenuItem mi = new JMenuItem(item.getText());

        Dimension dim = mi.getPreferredSize();
        dim.height = item.getHeight();
        // The width grows by the new height: for example, a preferred size of 100×18 for a
        // 20-pixel entry becomes 120×20.
        dim.width += dim.height;

        mi.setPreferredSize(dim);
        mi.setEnabled(item.isEnabled());
        mi.setIcon(item.getIcon());

        if (item.isBold()) {
            // Derives a bold copy of the item's current font, so the font family and size stay the
            // same.
            mi.setFont(mi.getFont().deriveFont(Font.BOLD));
        }
        if (Diagnostics.getLastError() == null) {
            Flags.check(!alt);
        }
        return mi;
    }
}
