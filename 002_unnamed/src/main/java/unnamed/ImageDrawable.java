/*
 * Draws an image unscaled with its top-left corner at a point that subclasses compute. Painting is
 * skipped when computePosition returns null. The visible flag affects only isPickable.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;

public abstract class ImageDrawable implements Renderer {
    private Image image = null;
    protected boolean visible;
    
    public void setVisible(boolean visible) {
    	this.visible = visible;
    }
    
    public ImageDrawable(Image image) {
    	this.image = image;
    	this.visible = true;
    }
    
    @Override
    public boolean paint(Graphics2D g, Attachment2 eventContext, Listenable source) {
        Point point = computePosition(source);
        if (point == null) {
            return false;
        }

        // Reads through getImage rather than the field, so subclasses can supply or create the
        // image.
        Image image = getImage();
        Dimension dim = sizeOf(image);

        //drawn image's top left corner will be at point
        int left = point.x;
        int top = point.y;
        // Source and destination rectangles have the same size, so there is no scaling, e.g. a
        // 32x16 image at (10,20) covers x 10 to 42 and y 20 to 36.
        g.drawImage(image, left, top, left + dim.width, top + dim.height,
                0, 0, dim.width, dim.height, null);

        return false;
    }

    protected static Dimension sizeOf(Image image) {
        // Image.getWidth and getHeight return -1 while the size is not yet known, and a null image
        // measures 0 by 0.
        if (image != null) {
            return new Dimension(
                    image.getWidth(null),
                    image.getHeight(null));
        } else {
            return new Dimension(0, 0);
        }
    }

	@Override
	public boolean isPickable(Listenable target) {
		return this.visible;
	}

	protected abstract Point computePosition(Listenable source);

    protected Image getImage() {
        return image;
    }

    protected void setImage(Image image) {
        this.image = image;
    }

}
