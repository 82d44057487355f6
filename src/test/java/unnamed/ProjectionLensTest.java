package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ProjectionLensTest {

    @Test
    void theFieldOfViewSetsTheScaleFromUnitsToPixels() {
        ProjectionLens lens = new ProjectionLens(null, 200, 100, Math.PI / 2);
        // A 90 degree view spans 2 units at distance 1, drawn over 200 pixels.
        assertEquals(2.0, lens.getExtent(), 1e-12);
        assertEquals(100.0, lens.getScale(), 1e-9);
        assertEquals(0.01, lens.getInverseScale(), 1e-12);
        assertEquals(50, lens.toPixels(0.5));

        lens.setFieldOfView(2 * Math.atan(0.5));
        assertEquals(1.0, lens.getExtent(), 1e-12);
        assertEquals(200, lens.toPixels(1.0));
    }
}
