package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import geometry.Axis;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

import org.jogamp.vecmath.Tuple3d;
import org.junit.jupiter.api.Test;

// planeFromPoints fits its plane with PlaneFitter (hidden string table), so the extents are
// measured along a plane the test builds; planeFromPoints is tested only up to that fit.
class PlaneExtentsTest {

    private static void assertPoint(double x, double y, double z, Point3dExt p) {
        assertEquals(x, p.x, 1e-9);
        assertEquals(y, p.y, 1e-9);
        assertEquals(z, p.z, 1e-9);
    }

    @Test
    void theExtentAlongAPlaneNormalIsFoundAtTheNearestAndFarthestPoints() {
        // plane through (0, 1, 1) facing +x: a point's distance is its x
        Projector plane = new Projector();
        plane.setOrigin((Tuple3d) new Point3dExt(0, 1, 1));
        plane.setAxis((Axis) new Vector3Ext(1, 0, 0), false);

        List<Point3dExt> points = List.of(new Point3dExt(1, 7, -3), new Point3dExt(4, 0, 0),
                new Point3dExt(-2, 5, 9), new Point3dExt(0.5, -1, 2));
        // The key is the foot of the nearest point on the normal line, the value that of the
        // farthest: x -2 from (-2,5,9), x 4 from (4,0,0).
        Pair<Point3dExt, Point3dExt> extent = PlaneExtents.extentAlongPlane(points, plane);

        // both ends lie on the plane's normal through its origin, at distances -2 and 4
        assertPoint(-2, 1, 1, extent.getKey());
        assertPoint(4, 1, 1, extent.getValue());
    }

    @Test
    void tooFewOrUnreadablePointsGiveNoExtent() {
        Projector plane = new Projector();
        assertNull(PlaneExtents.extentAlongPlane(new ArrayList<Point3dExt>(), plane));
        assertNull(PlaneExtents.extentAlongPlane(null, plane));
        // the first and last points must be readable as coordinates
        List<Object> unreadable = new ArrayList<>();
        unreadable.add("no point");
        unreadable.add(new Point3dExt(1, 2, 3));
        // Only the first element is unreadable here, and that alone gives null instead of an
        // exception.
        assertNull(PlaneExtents.extentAlongPlane(unreadable, plane));

        // a plane needs two points; with fewer there is no plane and so no extent
        assertNull(PlaneExtents.planeFromPoints(List.of(new Point3dExt(1, 2, 3))));
        // extentOfPoints builds its plane from the points, so a single point gives no extent
        // either.
        assertNull(PlaneExtents.extentOfPoints(List.of(new Point3dExt(1, 2, 3))));
    }

    @Test
    void aListWhoseLastPointIsUnreadableHasNoExtent() {
        List<Object> points = new ArrayList<>();
        // The first point is readable; only the unreadable last one makes the result null.
        points.add(new Point3dExt(1, 2, 3));
        points.add("no point");
        assertNull(PlaneExtents.extentOfPoints(points));
    }
}
