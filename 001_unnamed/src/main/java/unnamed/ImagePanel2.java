/*
 * Paints a fixed BufferedImage at the panel's top-left corner, resized on each paint to a size
 * derived from the image dimensions and the current panel size.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

final class ImagePanel2 extends JPanel {
	private final BufferedImage image;

	ImagePanel2(BufferedImage image) {
		this.image = image;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		final Dimension s = this.getSize();
		final Dimension id = ColorConverter.scaleToFit(this.image.getWidth(), this.image.getHeight(), s);
		final int width = this.image.getWidth();
		final int height = this.image.getHeight();
		// Stretches the whole source image onto the computed destination rectangle, filling
		// transparent pixels with black.
		g.drawImage(this.image, 0, 0, id.width, id.height, 0, 0, width, height, Color.black, null);
	}
}
