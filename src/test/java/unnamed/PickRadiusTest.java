package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.AffineTransform;

import geometry.Vector2;

import org.junit.jupiter.api.Test;

/** The image panel picks shapes within a radius measured in image space: the hit radius carried through the view transform. */
class PickRadiusTest {

    private static double radius(int x, int y, int hitRadius, AffineTransform toImage) {
        Point2 img = GeometryUtil.transformPoint(x, y, toImage);
        Point2 imgr = GeometryUtil.transformPoint(x + hitRadius, y, toImage);
        return ((Vector2) img).distance((Vector2) imgr);
    }

    @Test
    void hitRadiusFollowsScaleNotTranslationOrRotation() {
        assertEquals(5.0, radius(10, 20, 5, new AffineTransform()), 1e-9);
        // a zoomed-in view (screen to image halves distances), panned elsewhere
        AffineTransform zoomed = new AffineTransform();
        zoomed.translate(-300, 40);
        zoomed.scale(0.5, 0.5);
        assertEquals(2.5, radius(10, 20, 5, zoomed), 1e-9);
        // rotation keeps the length
        AffineTransform rotated = AffineTransform.getRotateInstance(Math.PI / 3);
        rotated.scale(2, 2);
        assertEquals(10.0, radius(-7, 3, 5, rotated), 1e-9);
        // planar positions are also 2D vectors
        Vector2 a = new Point2(3, 4);
        assertEquals(5.0, a.length(), 1e-12);
        assertEquals(5.0, a.distance(new Point2(0, 0)), 1e-12);
    }
}
