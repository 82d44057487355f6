package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ProjectionLensTest {

    @Test
    void ninetyDegreeLensOf200PixelsShowsTwoUnitsAtUnitDistance() {
        // as DepthMapRenderer makes it: a square image, its width spread over the field of view
        ProjectionLens lens = new ProjectionLens(null, 200, 200, Math.PI / 2);
        // 2 * tan(45 deg) = 2 units across at unit distance, so 100 pixels a unit
        assertEquals(2.0, lens.getExtent(), 1e-12);
        assertEquals(100.0, lens.getScale(), 1e-9);
        assertEquals(0.01, lens.getInverseScale(), 1e-12);
        // 0.3 units at 100 pixels a unit is 30 pixels.
        assertEquals(30, lens.toPixels(0.3));
    }

    @Test
    void pixelsRoundToNearestAndTheFieldOfViewCanChange() {
        // The height is 100, but the scale still comes from the width of 200, so 1 unit is 100
        // pixels.
        ProjectionLens lens = new ProjectionLens(null, 200, 100, Math.PI / 2);
        assertEquals(1, lens.toPixels(0.006));   // 0.6 px
        assertEquals(0, lens.toPixels(0.004));   // 0.4 px
        // Rounding goes to the nearest pixel, not toward zero: -0.6 px becomes -1.
        assertEquals(-1, lens.toPixels(-0.006));
        // half the extent seen from unit distance is half the field of view
        assertEquals(Math.PI / 4, lens.angleFor(lens.getExtent()), 1e-12);

        // a 60 degree lens: 2 * tan(30 deg) = 1.1547 units across, the width (not the height) sets the scale
        lens.setFieldOfView(Math.PI / 3);
        assertEquals(2 / Math.sqrt(3), lens.getExtent(), 1e-12);
        // 200 px over 1.1547 units is about 173.2 pixels a unit.
        assertEquals(200 * Math.sqrt(3) / 2, lens.getScale(), 1e-9);
    }
}
