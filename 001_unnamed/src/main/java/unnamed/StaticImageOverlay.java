package unnamed;

import java.awt.Image;

/**
 * Wraps an image reference for use in the application
 * 
 */
public class StaticImageOverlay extends PredicateOverlay {

	private Image image2;

	/**
	 * Creates an image overlay
	 */
	public StaticImageOverlay(Image image) {
		setImage2(image);
	}

	/**
	 * Returns the wrapped image
	 * 
	 * @return The image
	 */
	@Override
	protected Image createImage() {
		return getImage();
	}

	/** Helper method to obtain an instance */
	@Override
	public Image getImage() {
		return this.image2;
	}

	/** Helper method to set overlay images */
	public void setImage2(Image newImage) {
		this.image2 = newImage;
	}
}
