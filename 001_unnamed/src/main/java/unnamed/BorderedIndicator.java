/*
 * Draws a small square indicator over a label: with the border flag on, it fills a frame and inner
 * colour, chosen by the pressed state, and for a checked state a light-gray and white centre mark.
 * With the flag off it paints as a plain icon label. Whether the icon is also drawn over the
 * custom square depends on the checked state and on whether DndTreeTable.getHooks() returns
 * non-null. Callers set the four states through the setters before the next repaint.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

class BorderedIndicator
    extends JLabel {
    /**
     * Inner colour of the square, drawn inside the black or light-gray frame.
     */
    private Color fillColor = Color.GRAY;
    private int width = 14;
    private int height = 14;
    private int offsetX = 0;
    private int offsetY = 0;

    private boolean drawBorder = false;
    private boolean pressed = false;
    private boolean checked = false;

    final DecoratedTreeCellRenderer owner;

    public BorderedIndicator(DecoratedTreeCellRenderer owner, ImageIcon icon) {
        super(icon);
        this.owner = owner;
    }

    @Override
    public void paint(Graphics g) {
        // A non-null hook array makes the unpressed frame draw even when pressed, and lets a
        // checked indicator fall through to the icon.
        Diagnostics[] hooks = DndTreeTable.getHooks();
        if (drawBorder) {
            if (pressed) {
                g.setColor(Color.BLACK);
                // Pressed look: a black square one pixel larger, then the fill inset by 2 pixels
                // on each edge.
                g.fillRect(offsetX, offsetY, width + offsetX + 1, height + 1);

                g.setColor(fillColor);
                g.fillRect(offsetX + 2, offsetY + 2, width + offsetX - 3, height - 3);
            }
            if (!pressed || hooks != null) {
                g.setColor(Color.LIGHT_GRAY);
                g.fillRect(offsetX + 1, offsetY, width + offsetX - 1, height);

                g.setColor(fillColor);
                g.fillRect(offsetX + 2, offsetY + 1, width + offsetX - 3, height - 2);
            }
            // An unchecked bordered indicator returns here, so its icon is never painted.
            if (!checked) {
                return;
            }
            // With the default 14×14 size this gives 14/4+1 = 4, so the light-gray mark is 14−8 =
            // 6 pixels wide at offset 4 and the white one is 5 pixels at offset 5.
            int centreOffsetX = width / 4 + 1;
            int centreOffsetY = height / 4 + 1;


            g.setColor(Color.LIGHT_GRAY);
            g.fillRect(offsetX + centreOffsetX, offsetY + centreOffsetY, width + offsetX - 2 * centreOffsetX, height - 2 * centreOffsetY);

            g.setColor(Color.WHITE);
            g.fillRect(offsetX + centreOffsetX + 1, offsetY + centreOffsetY + 1, width + offsetX - (2 * centreOffsetX + 1), height - (2 * centreOffsetY + 1));
            if (hooks == null) {
                return;
            }
        }
        super.paint(g);
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
