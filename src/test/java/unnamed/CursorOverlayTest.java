/*
 * Tests CursorOverlay, whose paintMarker both hit-tests and draws. With draw false, it reports
 * whether a screen point falls in a vertical band around the marker's x origin under the given
 * view transform. With draw true, it paints that band on the Graphics2D and returns false. The
 * helper places a marker on a 200 by 100 image.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class CursorOverlayTest {

    private static CursorOverlay markerAt(double x, double y) {
        CursorOverlay marker = new CursorOverlay(new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB));
        marker.setOrigin(new Point2(x, y));
        return marker;
    }

    @Test
    void aClickHitsTheMarkerWithinTwentyImagePixelsOfItsColumnOverTheWholeImageHeight() {
        CursorOverlay marker = markerAt(50, 30);
        AffineTransform identity = new AffineTransform();
        // Under the identity transform the band covers x from 30 to 70 and y from 0 to the image
        // height of 100, so (65, 90) and (31, 2) hit while x = 75 misses.
        assertTrue(marker.paintMarker(false, new Point2(65, 90), null, 6, identity));
        assertTrue(marker.paintMarker(false, new Point2(31, 2), null, 6, identity));
        assertFalse(marker.paintMarker(false, new Point2(75, 30), null, 6, identity));
        assertFalse(marker.paintMarker(false, new Point2(50, 120), null, 6, identity), "below the image");

        // on a zoomed view the band grows with the image: the same image points hit and miss
        AffineTransform zoom = AffineTransform.getScaleInstance(2, 2);
        assertTrue(marker.paintMarker(false, new Point2(65, 90), null, 6, zoom));
        assertFalse(marker.paintMarker(false, new Point2(75, 30), null, 6, zoom));
    }

    @Test
    void anUnplacedMarkerIsNeverHit() {
        CursorOverlay marker = new CursorOverlay(new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB));
        // Without setOrigin the marker has no position, and no point counts as a hit.
        assertFalse(marker.paintMarker(false, new Point2(0, 0), null, 6, new AffineTransform()));
    }

    @Test
    void drawingPutsARedEdgedBandOnTheImageWiderWhenSelectedAndRestoresTheGraphics() {
        BufferedImage canvas = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas.createGraphics();
        g.setColor(Color.BLUE);
        Composite before = g.getComposite();
        CursorOverlay marker = markerAt(100, 30);

        assertFalse(marker.paintMarker(true, null, g, 6, new AffineTransform()));
        Color edge = new Color(canvas.getRGB(75, 50), true);   // 10 px red edge centred 5 px left of the band at 100 - 20
        assertTrue(edge.getAlpha() > 0 && edge.getRed() > 200 && edge.getGreen() < 50, edge.toString());
        assertEquals(0, canvas.getRGB(60, 50), "outside the band nothing is drawn");
        // The composite and colour are checked afterwards because the same Graphics2D is passed in
        // again for the selected pass, so the drawing state must be left as it was.
        assertSame(before, g.getComposite());
        assertEquals(Color.BLUE, g.getColor());

        // Selection widens the band 2.5 times, from a half-width of 20 to 50, so x = 45 now falls
        // in the red edge.
        marker.setSelected(true);
        marker.paintMarker(true, null, g, 6, new AffineTransform());
        Color wide = new Color(canvas.getRGB(45, 50), true);   // selected: 2.5 times as wide, band from 100 - 50
        assertTrue(wide.getAlpha() > 0 && wide.getRed() > 200 && wide.getGreen() < 50, wide.toString());
        g.dispose();
    }
}
