package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import geometry.Point22;
import geometry.Point3dExt;

import org.junit.jupiter.api.Test;

class ViewportTest {

    /** 100 x 50 pixels of 0.1 units: a 10 x 5 window; camera at (0,0,10) looking down -z; near 1, far 100. */
    private static Viewport view(Projector3 objectFrame) {
        Projector camera = new Projector();
        camera.setOrigin(new Point3dExt(0, 0, 10));
        return new Viewport(objectFrame, 1, 100, 100, 50, camera, 0.1);
    }

    private static void assertPixel(double x, double y, Point22 actual) {
        assertEquals(x, actual.x, 1e-9, "x");
        assertEquals(y, actual.y, 1e-9, "y");
    }

    @Test
    void worldPointsMapToPixelsAndPixelCentresMapBack() {
        // object frame moved by (100,0,0): a world point is taken into it, then into the camera
        Projector placed = new Projector();
        placed.setOrigin(new Point3dExt(100, 0, 0));
        Viewport v = view(Projector3.of(placed));

        // The object frame's origin, 5 ahead of the camera, falls on the centre pixel (50, 25).
        assertPixel(50, 25, v.worldToPixel(100, 0, 5));
        // 2.5 right of centre is a quarter width, 1 up is a fifth of the height (y grows down)
        assertPixel(75, 15, v.worldToPixel(new Point3dExt(102.5, 1, 5)));

        // pixel (75,15) has its centre at (2.55, 0.95) in the camera, placed 10 ahead of it
        Point3dExt back = v.viewportPointToWorld(75, 15);
        assertEquals(102.55, back.x, 1e-9);
        assertEquals(0.95, back.y, 1e-9);
        assertEquals(0.0, back.z, 1e-9);
        // Pixel corners are whole numbers, so the centre of pixel (75, 15) maps to (75.5, 15.5).
        assertPixel(75.5, 15.5, v.worldToPixel(back));
    }

    @Test
    void pointsOutsideTheClippingRangeHaveNoPixel() {
        Viewport v = view(null);
        assertNull(v.worldToPixel(0, 0, 9.5));   // 0.5 ahead: before the near plane
        assertNull(v.worldToPixel(0, 0, -95));   // 105 ahead: past the far plane
        assertNull(v.worldToPixel(0, 0, 20));    // behind the camera
        // 1 ahead lies exactly on the near plane and still maps, so the near bound is inclusive.
        assertPixel(50, 25, v.worldToPixel(0, 0, 9));
    }

    @Test
    void anEntryOnScreenIsSizedByItsDiameterInPixels() {
        Viewport v = view(null);
        BoundingBox2 ahead = new BoundingBox2(1, 0, -1, 3, 2, 1);
        // radius 1 over 0.1 units per pixel: 20 pixels across
        assertEquals(20, v.estimateLevel(ahead, 1));
        // behind the camera, or an empty box: nothing to draw
        assertEquals(0, v.estimateLevel(new BoundingBox2(0, 0, 30, 1, 1, 31), 1));
        // A box made with no arguments is empty.
        assertEquals(0, v.estimateLevel(new BoundingBox2(), 1));
    }
}
