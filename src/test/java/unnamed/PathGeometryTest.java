package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.util.List;

import org.junit.jupiter.api.Test;

class PathGeometryTest {

    private static Point3dExt p(double x, double y, double z) {
        return new Point3dExt(x, y, z);
    }

    private static void assertPoint(double x, double y, double z, Point3dExt actual) {
        assertEquals(x, actual.x, 1e-9, "x");
        assertEquals(y, actual.y, 1e-9, "y");
        assertEquals(z, actual.z, 1e-9, "z");
    }

    @Test
    void theBoxCentreOfATiltedOutlineIsTakenInItsOwnPlaneAndMappedBack() {
        // parallelogram in the plane x + y + z = 1, centre (0.5, 0, 0.5); the first corner
        // repeated pulls the vertex average away, but not the box centre
        Point3dExt a = p(1, 0, 0);
        List<Point3dExt> outline = List.of(a, a, a, p(0, 1, 0), p(0, 0, 1), p(1, -1, 1));

        // Winding (1,0,0) -> (0,1,0) -> (0,0,1) gives the +(1,1,1) direction, scaled to unit
        // length.
        Vector3Ext n = PathGeometry.computeNormal(outline);
        double r = 1 / Math.sqrt(3);
        assertPoint(r, r, r, new Point3dExt(n.x, n.y, n.z));

        assertPoint(0.5, 0, 0.5, PathGeometry.boundsCenter(outline));
        // The centroid averages all six vertices: x (1+1+1+0+0+1) / 6 = 4/6, z (0+0+0+0+1+1) / 6 =
        // 2/6.
        assertPoint(4.0 / 6, 0, 2.0 / 6, PathGeometry.centroid(outline));
    }

    @Test
    void aGivenAxisSetsTheFrameAndTooFewPointsGiveNoCentre() {
        // seen along z the points are (0,0) and (4,2) only: centre (2,1); z spans 0..6
        List<Point3dExt> pts = List.of(p(0, 0, 0), p(4, 2, 0), p(4, 2, 6), p(4, 2, 6));
        // Along z the span 0..6 gives centre z 3; repeated points do not move the box.
        assertPoint(2, 1, 3, PathGeometry.boundsCenterAlong(pts, new Vector3Ext(0, 0, 1)));

        // two points have no normal of their own, but can be boxed along a given axis
        List<Point3dExt> two = List.of(p(0, 0, 0), p(2, 4, 6));
        // Without a given axis, fewer than three points give null.
        assertNull(PathGeometry.boundsCenter(two));
        assertPoint(1, 2, 3, PathGeometry.boundsCenterAlong(two, new Vector3Ext(1, 0, 0)));
        assertNull(PathGeometry.boundsCenter(List.of()));
    }
}
