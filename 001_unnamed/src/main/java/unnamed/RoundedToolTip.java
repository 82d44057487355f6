/*
 * Paints a Swing tooltip as a filled, antialiased rounded rectangle with a dark border, then draws
 * the tooltip text of its component in bold white. The constructor and paintComponent turn off
 * opacity on the tooltip and its JComponent parent so that the area outside the rounded corners is
 * not filled. getPreferredSize widens and heightens the standard size to leave room for the inset
 * shape and the text offset.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JToolTip;

public class RoundedToolTip extends JToolTip {

  /**
   * Set once in the static block, which XORs each character with 92 XOR a mask cycling through
   * seven values by index modulo 7.
   */
  private static final String fontName;

  // Decodes the font name at class load.
  static {
    char[] chars = "".toCharArray();
    int index = 0;
    do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 44;
          break;
        case 1:
          mask = 81;
          break;
        case 2:
          mask = 118;
          break;
        case 3:
          mask = 119;
          break;
        case 4:
          mask = 121;
          break;
        case 5:
          mask = 6;
          break;
        default:
          mask = 46;
          break;
      }
      chars[index] = (char) (chars[index] ^ (92 ^ mask));
      index++;
    } while (index < chars.length);
    fontName = new String(chars).intern();
  }


  public RoundedToolTip() {
    setOpaque(false);
  }


  @Override
  public void paintComponent(Graphics g) {
    // The parent is made non-opaque on each paint so the corners outside the rounded shape are not
    // painted over by the parent's background.
    Container parent = getParent();
    if (parent != null &&
        parent instanceof JComponent) {
      JComponent jComponent =
          (JComponent) parent;
      if (jComponent.isOpaque()) {
        jComponent.setOpaque(false);
      }
    }

    // The shape is inset 4 px on each side, and one more pixel is taken off so the 2 px stroke
    // fits: for a width of 100 it spans x from 4 to 95, with corner arcs of 15.
    RoundRectangle2D.Float rect =
        new RoundRectangle2D.Float(
            4, 4,
            this.getWidth() - 1 - 8,
            this.getHeight() - 1 - 8,
            15, 15);
    Graphics2D g2D = (Graphics2D) g;

    g2D.setRenderingHint(
        RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);

    g2D.setColor(new Color(0x66A2D6));
    g2D.fill(rect);
    g2D.setColor(new Color(0x000000));
    g2D.setStroke(new BasicStroke(2f));
    g2D.draw(rect);

    // Antialiasing goes back to the default before the text is drawn.
    g2D.setRenderingHint(
        RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_DEFAULT);

    String text = getComponent().getToolTipText();
    if (text != null) {
      FontMetrics metrics =
          g2D.getFontMetrics();
      int top = metrics.getAscent();
      g2D.setColor(new Color(0xFFFFFF));
      g2D.setFont(new Font(fontName, Font.BOLD,
          12));
      // The text starts 13 px from the left and sits near the vertical middle: for a height of 40
      // and an ascent of 12, the baseline y is 26.
      g2D.drawString(text, 13,
          (this.getHeight() + top) / 2);
    }
  }


  @Override
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    // Adds 50 px of width and 20 px of height; for a standard size of 80x16 the result is 130x36.
    int width = (int) 50.0f;
    int height = (int) 20.0f;
    return new Dimension(
        (int) size.getWidth() + width,
        (int) size.getHeight() + height);
  }

}
