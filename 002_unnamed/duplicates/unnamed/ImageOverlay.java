/*
 * Renderer that draws the shared color-scale image with its top-left corner at pixel (10, 10), but
 * only when it was built with a non-null target; it reports itself pickable only for that same
 * target object.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class ImageOverlay implements Renderer {

    private Listenable target;

    public ImageOverlay(Listenable target) {
        this.target = target;
    }

    @Override
    public boolean paint(Graphics2D graphics2D, Attachment2 worldTransform, Listenable target) {
        // The target passed to paint is ignored; only the constructor's target decides whether
        // anything is drawn.
        if (this.target == null)
            return false;

        BufferedImage image = SurfaceGrid.COLOR_SCALE.getImage();
        if (image != null) {
            graphics2D.drawImage( image , 10, 10, null);
        }

        // Reached whether or not an image was drawn, so paint returns false on every path.
        return false;
    }

    @Override
    public boolean isPickable(Listenable target) {
        if (target == this.target)
            return true;

        return false;
    }
}
