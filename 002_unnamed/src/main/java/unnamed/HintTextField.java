/*
 * Text field that paints its hint in gray italics while it is empty and not focused. The hint sits
 * at the left inset, one max ascent below the top inset. The drawing uses a disposed copy of the
 * graphics, so the caller's color and font stay unchanged.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTextField;

class HintTextField extends JTextField {
    private static final long serialVersionUID = 1L;
    private final String hint;
    HintTextField(String hint) {
        super();
        this.hint = hint;
    }

    @Override
    protected void paintComponent(Graphics pG) {
        super.paintComponent(pG);
        if (getText().isEmpty() && !isFocusOwner()) {
            Graphics2D g = (Graphics2D) pG.create();
            g.setColor(Color.GRAY);
            g.setFont(getFont().deriveFont(Font.ITALIC));
            g.drawString(hint, getInsets().left, pG.getFontMetrics().getMaxAscent() + getInsets().top);
            g.dispose();
        }
    }
}
