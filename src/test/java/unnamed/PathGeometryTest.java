package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

// The area, convexity and simplification paths reach classes with hidden string tables
// (ShapeCodec, Geometry2, PlaneFit), so only the plane normal, centroid and their early
// branches are tested here.
class PathGeometryTest {

    private static Point3dExt p(double x, double y, double z) {
        return new Point3dExt(x, y, z);
    }

    @Test
    void aTiltedSquareGivesItsPlaneNormalAndCentroid() {
        // square in the plane y = z
        List<Point3dExt> square = List.of(p(0, 0, 0), p(1, 0, 0), p(1, 1, 1), p(0, 1, 1));
        double s = Math.sqrt(0.5);
        Vector3Ext n = PathGeometry.computeNormal(square);
        assertEquals(0.0, n.x, 1e-9);
        assertEquals(-s, n.y, 1e-9);
        assertEquals(s, n.z, 1e-9);

        // walked the other way round: the opposite normal
        List<Point3dExt> reversed = new ArrayList<>(square);
        java.util.Collections.reverse(reversed);
        Vector3Ext m = PathGeometry.computeNormal(reversed);
        assertEquals(s, m.y, 1e-9);
        assertEquals(-s, m.z, 1e-9);

        Point3dExt c = PathGeometry.centroid(square);
        assertEquals(0.5, c.x, 1e-12);
        assertEquals(0.5, c.y, 1e-12);
        assertEquals(0.5, c.z, 1e-12);
    }

    @Test
    void pointsWithoutAPlaneGiveNoNormalNoAreaAndAreNotPlanar() {
        List<Point3dExt> line = List.of(p(0, 0, 0), p(1, 2, 3), p(2, 4, 6), p(3, 6, 9));
        // the coordinate form answers a zero vector; the list form treats it as no normal
        assertEquals(0.0, PathGeometry.computeNormalFromCoords(new double[] {0, 0, 0, 1, 2, 3, 2, 4, 6}).length(), 0.0);
        assertNull(PathGeometry.computeNormal(line));
        assertEquals(0.0, PathGeometry.planarArea(line), 0.0);
        assertFalse(PathGeometry.isPlanar(line));

        assertNull(PathGeometry.computeNormal(List.of(p(0, 0, 0), p(1, 0, 0))));
        assertNull(PathGeometry.computeNormal(null));
        assertNull(PathGeometry.centroid(new ArrayList<Point3dExt>()));
        assertFalse(PathGeometry.isPlanar(List.of(p(0, 0, 0), p(1, 0, 0))));
    }
}
