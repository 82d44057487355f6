/*
 * Handles clicks on the scan preview. It maps the mouse point back through the panel's transform
 * into image pixels and clamps it into the image. It then moves the cursor overlay there and
 * reports the angle, with the image width spanning 360 degrees.
 */
package unnamed;

import java.awt.Component;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/**
 * Clicks on the scan preview: moves the dialog's cursor to the clicked image point and shows the angle
 * that point stands for across the panorama's width.
 */
class ImageClickListener extends MouseAdapter {

    final ScanImportDialog owner;
    final BufferedImage image;

    ImageClickListener(ScanImportDialog owner, BufferedImage image) {
        this.owner = owner;
        this.image = image;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        CursorOverlay overlay = owner.overlay;
        // Without an overlay there is no cursor to move, and a zero width would divide by zero
        // below.
        if (overlay == null || image.getWidth() <= 0) {
            return;
        }
        Point2D imagePoint = event.getPoint();
        Component source = event.getComponent();
        if (source instanceof ImagePanel panel && panel.getTransform() != null) {
            try {
                imagePoint = panel.getTransform().inverseTransform(imagePoint, null);
            } catch (NoninvertibleTransformException e) {
                // A transform that can't be inverted gives no image point, so the click is
                // ignored.
                return;
            }
        }
        double x = Math.max(0, Math.min(image.getWidth() - 1, imagePoint.getX()));
        double y = Math.max(0, Math.min(image.getHeight() - 1, imagePoint.getY()));
        overlay.setOrigin(new Point2(x, y));
        // Example: x = 250 in an image 1000 pixels wide gives 360 * 250 / 1000 = 90 degrees.
        owner.displayAngle(360.0 * x / image.getWidth());
        if (source != null) {
            source.repaint();
        }
    }
}
