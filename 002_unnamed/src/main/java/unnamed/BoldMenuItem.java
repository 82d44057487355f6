/*
 * Menu entry whose Swing item is rendered in a bold, centered font.
 */
package unnamed;

import annotations.Nullable2;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;

public class BoldMenuItem extends BaseMenuItem {
    public BoldMenuItem(@Nullable2 LocalizedMessage label)
    {
        this(label, (Icon) null);
    }
    public BoldMenuItem(@Nullable2 LocalizedMessage label, String fileName)
    {
        // Loads a 16-pixel icon by file name through ImageIcons.
        this(label, ImageIcons.loadIcon("", fileName, 16));
    }
    public BoldMenuItem(@Nullable2 LocalizedMessage label, Icon icon)
    {
        super(label, icon);
    }
    @Override
    public JMenuItem createItem() {
        // The factory builds the plain item; this method changes only its font and alignment, then
        // stores the created item as this entry's component.
        JMenuItem item = MenuItemFactory.createMenuItem(this);
        Font font = item.getFont();
		font = font.deriveFont(Font.BOLD);
        item.setFont(font);
        item.setHorizontalAlignment(SwingConstants.CENTER);
        this.component = item;
        return item;
    }
}
