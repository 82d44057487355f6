/*
 * Tree cell style that starts unselected, at level 0 with an empty label, in the renderer's
 * default font made plain and its default foreground.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

public class TextStyle
{
    boolean selected;
    int level;
    String label;
    Font font;
    Color color;
    
    public TextStyle() {
        this.selected = false;
        this.level = 0;
        this.label = "";
        this.font = ItemTreeCellRenderer.defaultFont.deriveFont(0);
        this.color = ItemTreeCellRenderer.defaultForeground;
    }
}
