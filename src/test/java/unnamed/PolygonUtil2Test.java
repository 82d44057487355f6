/*
 * Checks the polygon helpers of PolygonUtil2 on small hand-built loops whose answers can be worked
 * out by hand. The tests check that normals follow the winding and have unit length, and that
 * collinear, short or mixed input gives null or a zero vector. The two rotation helpers are
 * checked for the order they produce and for whether they hand back copies or the same point
 * objects. The centroid is checked as a plain average of the vertices. Points are built with p and
 * compared through assertPoint, which allows 1e-9 on each coordinate.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3dExt;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PolygonUtil2Test {

    private static Point3dExt p(double x, double y, double z) {
        return new Point3dExt(x, y, z);
    }

    /**
     * Compares one coordinate at a time so a failure names the axis; the tolerance absorbs
     * rounding from normalising and averaging.
     */
    private static void assertPoint(double x, double y, double z, Point3dExt actual) {
        assertEquals(x, actual.x, 1e-9);
        assertEquals(y, actual.y, 1e-9);
        assertEquals(z, actual.z, 1e-9);
    }

    @Test
    void theNormalOfAPlanarLoopFollowsItsWindingAndIsUnitLength() {
        // counter-clockwise seen from +z: right-hand rule gives +z
        List<Point3dExt> ccw = List.of(p(0, 0, 0), p(2, 0, 0), p(2, 2, 0), p(0, 2, 0));
        Vector3dExt n = PolygonUtil2.computeNormal(ccw);
        // The vector is wrapped in a point only to reuse assertPoint; the expected length 1 shows
        // the result is normalised, since crossing two of the square's 2-long edges gives length
        // 4.
        assertPoint(0, 0, 1, new Point3dExt(n.x, n.y, n.z));

        List<Point3dExt> cw = List.of(p(0, 2, 0), p(2, 2, 0), p(2, 0, 0), p(0, 0, 0));
        Vector3dExt m = PolygonUtil2.computeNormal(cw);
        assertPoint(0, 0, -1, new Point3dExt(m.x, m.y, m.z));

        // triangle in the x = 1 plane, walked (y,z): (0,0) -> (3,0) -> (0,3): normal +x
        Vector3dExt k = PolygonUtil2.computeNormalFromCoords(new double[] {1, 0, 0, 1, 3, 0, 1, 0, 3});
        // Read as three triples (1,0,0), (1,3,0), (1,0,3); the edges (0,3,0) and (0,0,3) cross to
        // (9,0,0), which points along +x.
        assertPoint(1, 0, 0, new Point3dExt(k.x, k.y, k.z));
    }

    @Test
    void degenerateOrShortInputGivesNoNormal() {
        // collinear points: zero vector, so computeNormal answers null
        assertNull(PolygonUtil2.computeNormal(List.of(p(0, 0, 0), p(1, 1, 1), p(2, 2, 2))));
        Vector3dExt zero = PolygonUtil2.computeNormalFromCoords(new double[] {0, 0, 0, 1, 1, 1, 2, 2, 2});
        // For the same collinear points the coordinate form hands back a zero-length vector where
        // computeNormal gives null.
        assertEquals(0.0, zero.length(), 0.0);
        // two points, and 8 numbers (only two whole triples)
        assertNull(PolygonUtil2.computeNormal(List.of(p(0, 0, 0), p(1, 0, 0))));
        assertNull(PolygonUtil2.computeNormalFromCoords(new double[] {0, 0, 0, 1, 0, 0, 0, 1}));
        // an element without a position
        List<Object> mixed = new ArrayList<>(List.of(p(0, 0, 0), p(1, 0, 0)));
        mixed.add("not a point");
        // The list is typed List<Object> so a non-point element can sit among the points; that one
        // element is enough for a null result.
        assertNull(PolygonUtil2.computeNormal(mixed));
    }

    @Test
    void reverseRotationWalksBackwardsFromTheStartAndWraps() {
        List<Point3dExt> quad = List.of(p(0, 0, 0), p(1, 0, 0), p(1, 1, 0), p(0, 1, 0));
        List<Point3dExt> r = PolygonUtil2.reverseRotate(quad, 1);
        // Starting at index 1 and walking backwards gives 1, then 0, then wraps to 3 and 2.
        assertEquals(List.of(quad.get(1), quad.get(0), quad.get(3), quad.get(2)), r);
        // The result holds points equal to the originals but not the same objects, so
        // reverseRotate copies each element.
        assertNotSame(quad.get(1), r.get(0));

        List<Point3fExt> f = List.of(new Point3fExt(0, 0, 0), new Point3fExt(1, 0, 0), new Point3fExt(2, 0, 0));
        List<Point3fExt> rf = PolygonUtil2.rotateList(f, 0);
        // rotateList walks the same way from index 0 (0, then 2, then 1) but keeps the original
        // objects.
        assertSame(f.get(0), rf.get(0));
        assertSame(f.get(2), rf.get(1));
        assertSame(f.get(1), rf.get(2));
    }

    @Test
    void centroidIsTheVertexAverage() {
        // uneven spacing: the extra vertex on the bottom edge pulls the average down and left
        Point3dExt c = PolygonUtil2.centroid(List.of(p(0, 0, 0), p(1, 0, 0), p(4, 0, 0), p(4, 4, 3), p(1, 4, 2)));
        // x is (0+1+4+4+1)/5 = 2, y is (0+0+0+4+4)/5 = 1.6 and z is (0+0+0+3+2)/5 = 1; an empty
        // list has no centroid and gives null.
        assertPoint(2, 1.6, 1, c);
        assertNull(PolygonUtil2.centroid(List.of()));
    }
}
