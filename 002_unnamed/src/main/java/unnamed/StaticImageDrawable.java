package unnamed;

import java.awt.Image;

/*
 * User-defined image
 */
public class StaticImageDrawable extends PredicateImageDrawable {
	
	private Image image2;

	/**
     * Initialize object with custom image
     */
    public StaticImageDrawable(Image image) {
        setImage2(image);
    }

    /**
     * Returns the stored image.
     */
    @Override
    protected Image createImage() {

        return getImage();
    }
    
    @Override
    public Image getImage() {
    	return image2;
    }

	/**
	 * @param image2 the image2 to set
	 */
	public void setImage2(Image image2) {
		this.image2 = image2;
	}
}
