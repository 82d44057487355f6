/*
 * Checks that a circle annotation draws an ellipse filling the screen box of its start and end
 * points, scaled by the view transform. Before the end point exists, the pointer stands in for it,
 * and points added after the second are ignored.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class CircleAnnotationTest {

    /**
     * Model point (x, y) lands on screen pixel (2x, 2y).
     */
    private static final AffineTransform ZOOM2 = AffineTransform.getScaleInstance(2, 2);

    private static BufferedImage draw(CircleAnnotation circle) {
        // A new ARGB image is fully transparent, so any non-zero pixel was drawn on.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        circle.draw(image.createGraphics(), ZOOM2, false);
        return image;
    }

    /** The smallest box around the pixels drawn on. */
    private static Rectangle drawnBox(BufferedImage image) {
        // Stays null when nothing was drawn.
        Rectangle box = null;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) != 0) {
                    if (box == null) box = new Rectangle(x, y, 1, 1);
                    else box.add(new Rectangle(x, y, 1, 1));
                }
            }
        }
        return box;
    }

    /** Points (5,4) then (1,1) at zoom 2: the ellipse fills the screen box (2,2)-(10,8), whatever the order. */
    @Test
    void ellipseSpansTheScreenBoxOfBothPoints() {
        CircleAnnotation circle = new CircleAnnotation(null);
        circle.addPoint(new Point2D.Double(5, 4));
        circle.addPoint(new Point2D.Double(1, 1));
        circle.setPointer(new Point2D.Double(7, 7)); // ignored once the end point is set

        BufferedImage image = draw(circle);

        // Points (1, 1) and (5, 4) become (2, 2) and (10, 8), and an inclusive box from 2 to 10 by
        // 2 to 8 is 9 by 7 pixels.
        assertEquals(new Rectangle(2, 2, 9, 7), drawnBox(image));
        assertEquals(0, image.getRGB(2, 2), "an ellipse leaves the box corners out");
        assertEquals(Colors.grid.getRGB(), image.getRGB(2, 5), "outline in the stroke colour");
        // The alpha byte is the top 8 bits of the ARGB value.
        assertEquals(3, image.getRGB(6, 5) >>> 24, "inside: the faint fill");
    }

    /** While only the start point is set the other corner follows the pointer; a third point changes nothing. */
    @Test
    void pointerStandsForTheMissingEndPoint() {
        CircleAnnotation circle = new CircleAnnotation(null);
        circle.addPoint(new Point2D.Double(1, 1));
        assertFalse(circle.isComplete());

        circle.setPointer(new Point2D.Double(3, 2));
        // The pointer at (3, 2) becomes (6, 4): an inclusive box from 2 to 6 by 2 to 4 is 5 by 3
        // pixels.
        assertEquals(new Rectangle(2, 2, 5, 3), drawnBox(draw(circle)));

        circle.addPoint(new Point2D.Double(5, 4));
        // This third point is dropped, so the box stays that of the first two points.
        circle.addPoint(new Point2D.Double(7, 7));
        assertTrue(circle.isComplete());
        assertEquals(new Rectangle(2, 2, 9, 7), drawnBox(draw(circle)));
    }
}
