/*
 * Paints a fixed BufferedImage at the top-left corner, scaled by ImageUtil.scaleToFit to fit the
 * panel's current size.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

final class BufferedImagePanel extends JPanel
{
	private final BufferedImage image;
	BufferedImagePanel(BufferedImage image) {
		this.image=image;
	}
	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		int width, height, w, h;
		Dimension canvasSize = this.getSize();
		Dimension size =
		ImageUtil
		.scaleToFit(image.getWidth(), image.getHeight(), canvasSize);
		width = size.width;
		height = size.height;
		w=image.getWidth(); 
		h=image.getHeight();
		// Maps the whole source image onto the scaled rectangle at the origin; transparent pixels
		// are drawn black.
		g.drawImage(image, 0, 0, width, height, 0, 0, w, h, Color.black, null);
	}
}
