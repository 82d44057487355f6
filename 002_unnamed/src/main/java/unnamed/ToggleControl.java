package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The check box of a row of a {@link StatusCellRenderer}: its icon, a box that is marked when the row's
 * layer is active, and a bar along the box's bottom filled to the progress of the layer's analysis.
 */
class ToggleControl extends JLabel {

    private static final long serialVersionUID = 1L;
    private static final int BOX_SIZE = 14;

    final StatusCellRenderer owner;

    private int value;
    private boolean checked;
    private boolean toggleEnabled;

    ToggleControl(StatusCellRenderer owner, ImageIcon icon) {
        super(icon);
        this.owner = owner;
    }

    /** Sets the progress shown, in percent; values outside 0 to 100 are clamped. */
    public void setValue(int percent) {
        this.value = Math.max(0, Math.min(100, percent));
    }

    public int getValue() {
        return value;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    /** With enabled false only the icon is drawn, without the box. */
    public void setToggleEnabled(boolean enabled) {
        this.toggleEnabled = enabled;
    }

    @Override
    public void paint(Graphics g) {
        if (!toggleEnabled) {
            super.paint(g);
            return;
        }
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, BOX_SIZE, BOX_SIZE);
        g.setColor(Color.WHITE);
        g.fillRect(1, 1, BOX_SIZE - 2, BOX_SIZE - 2);
        // Width of the bar inside the one-pixel border: at 50 percent it is 12 * 50 / 100 = 6
        // pixels.
        int filled = (BOX_SIZE - 2) * value / 100;
        if (filled > 0) {
            g.setColor(Color.GREEN.darker());
            // The bar is 3 pixels high, on rows 10 to 12, just above the bottom border.
            g.fillRect(1, BOX_SIZE - 4, filled, 3);
        }
        if (checked) {
            // The mark is inset 14 / 4 + 1 = 4 pixels: a 6 by 4 square on rows 4 to 7, clear of
            // the bar.
            int inset = BOX_SIZE / 4 + 1;
            g.setColor(Color.DARK_GRAY);
            g.fillRect(inset, inset, BOX_SIZE - 2 * inset, BOX_SIZE - 2 * inset - 2);
        }
    }
}
