package unnamed;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;

/**
 * Overlay that paints an image on a canvas
 * 
 */
public abstract class ImageOverlay implements Painter {

	private Image image = null;
	protected boolean visible;

	public void setVisible(boolean value) {
		this.visible = value;
	}

	/**
	 * Instantiate the overlay
	 * 
	 * @param image
	 *            The image to paint
	 */
	public ImageOverlay(Image image) {
		this.image = image;
		this.visible = true;
	}

	/**
	 * Paints the image at the computed position
	 */
	@Override
	public boolean paintTo(Graphics2D g, ViewType dir, AppContext ctx) {
		var loc = computePosition(ctx);
		if (loc == null)
			return false;
		Image img = getImage();
		var imgdim = getImageSize(img);
		var x = loc.x;
		var y = loc.y;
		var w = imgdim.width;
		var h = imgdim.height;
		g.drawImage(img, x, y, x + w, y + h, 0, 0, w, h, null);
		return false;
	}

	protected static Dimension getImageSize(Image img) {
		if (img != null) {
			return new Dimension(img.getWidth(null), img.getHeight(null));
		} else {
			return new Dimension(0, 0);
		}
	}

	/**
	 * Returns true if the object should be painted
	 */
	@Override
	public boolean isVisibleFor(AppContext ctx) {
		return this.visible;
	}

	/** Compute an overlay point in pixels */
	protected abstract Point computePosition(AppContext ctx);

	/** Helper method to obtain an instance */
	protected Image getImage() {
		return image;
	}

	/** Helper method to set overlay images */
	protected void setImage(Image newImage) {
		this.image = newImage;
	}
}
