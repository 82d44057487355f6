package unnamed;

import javax.swing.JMenuItem;

/**
 * Builds the Swing components of menu entries.
 */
public final class MenuItemFactory {

    private MenuItemFactory() {
    }

    /** @return a menu item with the entry's text, icon, tooltip and state, running its action when chosen */
    public static JMenuItem createMenuItem(MenuItem item) {
        JMenuItem menuItem = new JMenuItem(item.getText(), item.getIcon());
        menuItem.setToolTipText(item.getTooltipText());
        menuItem.setEnabled(item.isEnabled());
        if (item.hasAction())
            menuItem.addActionListener(e -> item.run());
        return menuItem;
    }
}
