package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import geometry.Point3dExt;

import java.util.List;

import org.junit.jupiter.api.Test;

class PolylineMathTest {

    // The other queries (length, within, chord, locate) run through Geometry2, which does not initialise.

    private static Point3dExt p(double x, double y, double z) {
        return new Point3dExt(x, y, z);
    }

    /** Open path along three sides of the unit-2 square: (0,0) -> (2,0) -> (2,2) -> (0,2). */
    private static final List<Point3dExt> U = List.of(p(0, 0, 0), p(2, 0, 0), p(2, 2, 0), p(0, 2, 0));

    @Test
    void theNearestSegmentGivesItsIndexDistanceAndFraction() {
        // (2.5, 1.5) is 0.5 from segment 1, (2,0) -> (2,2), at 1.5 / 2 = 0.75 along it; startValue
        // holds that distance.
        VertexLerp hit = PolylineMath.nearestOnPath(2.5, 1.5, 0, U, false);
        assertEquals(1, hit.index());
        assertEquals(0.5, hit.startValue(), 1e-12);
        assertEquals(0.75, hit.t(), 1e-12);
        Point3dExt on = hit.interpolate();
        assertEquals(2.0, on.x, 1e-12);
        assertEquals(1.5, on.y, 1e-12);

        // the closing segment (0,2) -> (0,0) only counts when the path is closed
        VertexLerp open = PolylineMath.nearestOnPath(-0.5, 1, 0, U, false);
        // Open, the nearest points are the corners (0,0) or (0,2), sqrt(0.25 + 1) away.
        assertEquals(Math.sqrt(1.25), open.startValue(), 1e-12);
        VertexLerp closed = PolylineMath.nearestOnPath(-0.5, 1, 0, U, true);
        // The closing segment takes the last vertex's index, 3, and (-0.5, 1) meets it halfway at
        // (0, 1).
        assertEquals(3, closed.index());
        assertEquals(0.5, closed.startValue(), 1e-12);
        assertEquals(0.5, closed.t(), 1e-12);

        // An empty path gives null.
        assertNull(PolylineMath.nearestOnPath(0, 0, 0, List.of(), false));
    }
}
