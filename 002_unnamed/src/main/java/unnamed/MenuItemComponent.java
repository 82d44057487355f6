/*
 * Adapts an already built JMenuItem into a menu entry; createItem returns that same instance on
 * every call.
 */
package unnamed;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

class MenuItemComponent extends BaseMenuItem
{
    private final JMenuItem item;
    MenuItemComponent(JMenuItem c)
    {
        this.item = c;
    }
    @Override
    public JComponent createItem() {
        return item;
    }
}
