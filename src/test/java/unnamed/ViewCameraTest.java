package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ViewCameraTest {

    @Test
    void ninetyDegreeCameraOf200PixelsShowsTwoUnitsAtUnitDistance() {
        // as FieldImageRenderer makes it: a square image over the field of view
        ViewCamera camera = new ViewCamera(null, 200, 200, Math.PI / 2);
        // At unit distance a 90 degree view spans 2 · tan(45°) = 2 units.
        assertEquals(2.0, camera.getViewHeight(), 1e-6);
        // 200 pixels over 2 units is 100 pixels a unit.
        assertEquals(100.0, camera.getScale(), 1e-4);
        assertEquals(0.01, camera.getUnitsPerPixel(), 1e-8);
        // 0.3 units × 100 = 30 pixels.
        assertEquals(30, camera.toPixels(0.3));
    }

    @Test
    void pixelsRoundToNearestAndTheFieldOfViewCanChange() {
        ViewCamera camera = new ViewCamera(null, 300, 100, Math.PI / 2);
        // 300 pixels over 2 units: 150 pixels a unit
        assertEquals(1, camera.toPixels(0.004));   // 0.6 px
        assertEquals(0, camera.toPixels(0.002));   // 0.3 px
        // A 2 unit span at unit distance has a half angle of atan(1) = π/4.
        assertEquals(Math.PI / 4, camera.halfAngle(2.0), 1e-12);

        // a 60 degree view: 2 * tan(30 deg) = 1.1547 units, the width sets the scale
        camera.setFieldOfView(Math.PI / 3);
        assertEquals(2 / Math.sqrt(3), camera.getViewHeight(), 1e-6);
        // 300 pixels over 1.1547 units is about 259.8 pixels a unit.
        assertEquals(300 * Math.sqrt(3) / 2, camera.getScale(), 1e-3);
    }
}
