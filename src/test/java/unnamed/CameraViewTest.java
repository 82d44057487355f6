package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;

import org.jogamp.vecmath.Vector3d;
import org.junit.jupiter.api.Test;

class CameraViewTest {

    /** A camera at (5, 2, -3) turned 90 degrees about y: it looks along -x of the world. */
    private static CameraView poseView(double near, double far) {
        Matrix4dExt pose = new Matrix4dExt();
        pose.rotY(Math.PI / 2);
        pose.setTranslation(new Vector3d(5, 2, -3));
        // 8 x 6 pixels of 0.5 units: a 4 x 3 view
        return new CameraView(null, near, far, 8, 6, pose, 0.5);
    }

    @Test
    void pixelsMapToWorldAndBackToTheirCentres() {
        CameraView view = poseView(1, 100);
        int[][] pixels = { { 0, 0 }, { 7, 5 }, { 3, 1 }, { 6, 4 } };
        for (int[] px : pixels) {
            Point3dExt world = view.pixelToWorld(px[0], px[1]);
            Point22 back = view.worldToPixel(world);
            assertNotNull(back);
            // worldToPixel measures from the image corner, so a pixel's centre lies at +0.5.
            assertEquals(px[0] + 0.5, back.x, 1e-9);
            assertEquals(px[1] + 0.5, back.y, 1e-9);
        }
        // pixel (0, 0) is the top left one: half a pixel in from the left and top edges, DEFAULT_DEPTH ahead
        Point22 plane = CameraView.pixelToPlanePoint(0, 0, 8, 4.0, 3.0);
        // The width 4 over 8 pixels gives 0.5 per pixel: x = -2 + 0.25 and y = 1.5 - 0.25.
        assertEquals(-1.75, plane.x, 1e-12);
        assertEquals(1.25, plane.y, 1e-12);
        Point3dExt topLeft = view.pixelToWorld(0, 0);
        // local (x, y, z) = (-1.75, 1.25, -10) seen through the turned frame
        assertEquals(5 - 10, topLeft.x, 1e-9);
        assertEquals(2 + 1.25, topLeft.y, 1e-9);
        assertEquals(-3 + 1.75, topLeft.z, 1e-9);
    }

    @Test
    void pointsOutsideTheNearAndFarPlanesAreNotProjected() {
        CameraView view = poseView(2, 20);
        // the camera looks along -x from x = 5: depth = 5 - x
        assertNotNull(view.projectToPixel(5 - 2.5, 2, -3));
        assertNull(view.projectToPixel(5 - 1.0, 2, -3));   // nearer than the near plane
        assertNull(view.projectToPixel(5 - 25.0, 2, -3));  // beyond the far plane
        assertNull(view.projectToPixel(5 + 3.0, 2, -3));   // behind the camera
    }

    @Test
    void objectsInViewAreSizedInPixelsAndOthersCountNone() {
        CameraView view = poseView(1, 100);
        // a unit cube 10 units ahead: its radius sqrt(3)/2 spans 2 * 0.866 / 0.5 = 3.46 pixels
        BoundingBox2 ahead = new BoundingBox2(-5.5, 1.5, -3.5, -4.5, 2.5, -2.5);
        // The 3.46 pixels come out as 3.
        assertEquals(3, view.sampleCount(ahead, 0));
        // a given extent replaces the radius
        assertEquals(8, view.sampleCount(ahead, 2.0));

        assertEquals(0, view.sampleCount(new BoundingBox2(7.5, 1.5, -3.5, 8.5, 2.5, -2.5), 0));      // behind
        // Its centre is 10 units above the centre line, well beyond the view's 1.5 half-height at
        // that depth.
        assertEquals(0, view.sampleCount(new BoundingBox2(-5.5, 11.5, -3.5, -4.5, 12.5, -2.5), 0));  // above the view
        assertEquals(0, view.sampleCount(new BoundingBox2(), 0));                                     // empty bounds
    }
}
