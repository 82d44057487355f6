/*
 * A panel that paints a stored image stretched over its whole area: setImage keeps the reference
 * and paintComponent draws it on each repaint. All instances share a static counter. setImage
 * raises it by one when Diagnostics.getInstance() is null, and paintComponent calls
 * Diagnostics.report when the counter was nonzero at the start of the paint.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ImagePanel3 extends JPanel {

	private static final long serialVersionUID = 1L;
	private BufferedImage image = null;
	
	public ImagePanel3() {
	 }

	public void setImage(final BufferedImage image) {
		final int count = getCounter();
		this.image = image;
		if (Diagnostics.getInstance() == null) {
			setCounter(count + 1);
		}
	}

	@Override
	public void paintComponent(final Graphics graphics) {
		final int count = getCounter();
		super.paintComponent(graphics);
		Logs.log.debug(comp_id);
		if (this.image != null) {
			final int x = 0;
			final int y = 0;
			final int dw = getWidth();
			final int dh = getHeight();
			final int sx = 0;
			final int sy = 0;
			final int sw = this.image.getWidth();
			final int sh = this.image.getHeight();
			// Source and target rectangles both start at the origin, so a 100 by 50 image in a 200
			// by 200 panel is scaled 2 times across and 4 times down.
			graphics.drawImage(this.image, x, y, dw, dh, sx, sy, sw, sh, null);
		}
		if (count != 0) {
			Diagnostics.report(new String[4]);
		}
	}
	
	private static final String comp_id;
	private static int counter = 0;
	public static void setCounter(int counter) { ImagePanel3.counter = counter; }
	public static int getCounter() { return counter; }
	public static int getFallbackCode() { if (getCounter() == 0) return 94; else return 0; }

	static {
		// The counter is still 0 here, so getFallbackCode returns 94 and the counter stays at 0.
		if (getFallbackCode() == 0) setCounter(62);
		comp_id = decode("", 107);
	}

	// Decodes a packed string
	private static String decode(final String packed, final int key) {
		final char[] chars = packed.toCharArray();
		int index = 0;
		do {
			final int mask;
			switch (index % 7) {
			case 0: mask = 61; break;
			case 1: mask = 37; break;
			case 2: mask = 61; break;
			case 3: mask = 102; break;
			case 4: mask = 26; break;
			case 5: mask = 127; break;
			default: mask = 98; break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

}
