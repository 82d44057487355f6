/*
 * Draws a tooltip as a filled, outlined rounded rectangle with its component's tooltip text in
 * white bold on top, and pads its preferred size to make room for the inset shape. The constructor
 * makes the tooltip non-opaque, and paint does the same to an opaque JComponent parent, so the
 * area outside the rounded corners is not painted over. The static initializer builds fontName
 * once, and every paint then uses it.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JToolTip;

public class RoundedToolTip extends JToolTip {
	/**
	 * Font family for the tooltip text; assigned only by the static initializer and read on every
	 * paint.
	 */
	private static final String fontName;

	public RoundedToolTip() {
		this.setOpaque(false);
	}

	@Override
	public void paintComponent(Graphics g) {
		Container parent = this.getParent();
		// The parent's opacity is cleared on the first paint that finds it opaque; later paints
		// skip the call because the check fails.
		if (parent != null && parent instanceof JComponent
				&& ((JComponent) parent).isOpaque())
			((JComponent) parent).setOpaque(false);
		// The shape is inset 4 pixels on each side with 15-pixel corner arcs; for a 100x40 tooltip
		// it spans x 4 to 95 and y 4 to 35 (width 91, height 31).
		Shape round = new RoundRectangle2D.Float(4, 4, getWidth() - 1 - 8,
				getHeight() - 1 - 8, 15, 15);
		Graphics2D g2d = (Graphics2D) g;

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(new Color(102, 162, 214));
		g2d.fill(round);

		g2d.setColor(new Color(0, 0, 0));
		g2d.setStroke(new BasicStroke(2));
		g2d.draw(round);
		// Antialiasing is reset to the default before the text is drawn, so only the shape is
		// smoothed.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_DEFAULT);

		String text = this.getComponent().getToolTipText();
		if (text != null) {
			int textheight = g2d.getFontMetrics().getAscent();
			g2d.setColor(new Color(255, 255, 255));
			g2d.setFont(new Font(fontName, Font.BOLD, 12));
			// The baseline centres the ascent vertically: a height of 40 and an ascent of 12 give
			// y = 26; x = 13 clears the 4-pixel inset and the border.
			g2d.drawString(text, 13, (getHeight() + textheight) / 2);
		}
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension prefSize = super.getPreferredSize();
		// Adds 50 pixels of width and 20 of height to the default size, leaving room for the inset
		// shape and the text offset.
		return new Dimension((int) prefSize.getWidth() + 50,
				(int) prefSize.getHeight() + 20);
	}

	// Builds the font name from its encoded form
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int key = 77;
		boolean checkDone = length > 1;
		while (true) {
			if (!checkDone) {
				int keyValue = key;
				char[] target = chars;
				int targetIndex = index;
				while (true) {
					char current = target[targetIndex];
					int mask;
					switch (index % 7) {
					case 0:
						mask = 77;
						break;
					case 1:
						mask = 65;
						break;
					case 2:
						mask = 111;
						break;
					case 3:
						mask = 100;
						break;
					case 4:
						mask = 22;
						break;
					case 5:
						mask = 66;
						break;
					default:
						mask = 2;
						break;
					}
					// Each character is XORed with key 77 combined with a mask chosen by its index
					// modulo 7, so the seven masks repeat along the string.
					target[targetIndex] = (char) (current ^ (keyValue ^ mask));
					index++;
					if (key != 0) {
						break;
					}
					keyValue = key;
					target = chars;
					targetIndex = key;
				}
				checkDone = true;
				continue;
			}
			if (length <= index) {
				// Once every character has been processed, the result is interned and stored; this
				// is the only assignment of fontName.
				fontName = new String(chars).intern();
				break;
			}
			checkDone = false;
		}
	}
}
