/*
 * Exercises the static Contour helpers and the nearest-edge search of an EdgeTableContour built by
 * hand. The static helpers are signed polygon area, ear clipping of flat x, y, z arrays,
 * point-list flattening and identity index lists. Ear-clip results are compared as lists of
 * original vertex indices, and inputs too small to form a polygon are expected to give null, not
 * an empty list.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import geometry.Point22;
import geometry.Point3dExt;

import java.util.List;

import org.junit.jupiter.api.Test;

class ContourTest {

    @Test
    void theSignedAreaFollowsTheWinding() {
        Point22[] ccw = {new Point22(0, 0), new Point22(1, 0), new Point22(1, 1), new Point22(0, 1)};
        // The usual shoelace sum for this counter-clockwise unit square is +1, so the expected -1
        // shows the sign convention: counter-clockwise is negative and clockwise is positive.
        assertEquals(-1.0, Contour.polygonArea(ccw), 1e-12);
        Point22[] cw = {new Point22(0, 0), new Point22(0, 3), new Point22(2, 3), new Point22(2, 0)};
        assertEquals(6.0, Contour.polygonArea(cw), 1e-12);
    }

    @Test
    void earClipDropsCollinearVerticesAndRepeatedPoints() {
        // outline in the plane z = 1: (1,0) lies on the edge (0,0)-(2,0)
        double[] withMidpoint = {0, 0, 1, 1, 0, 1, 2, 0, 1, 2, 2, 1, 0, 2, 1};
        assertEquals(List.of(0, 2, 3, 4), Contour.earClip(withMidpoint));

        // a repeated point keeps its first index, and a closing copy of the start is dropped
        double[] repeated = {0, 0, 1, 0, 0, 1, 2, 0, 1, 2, 2, 1, 0, 2, 1, 0, 0, 1};
        assertEquals(List.of(0, 2, 3, 4), Contour.earClip(repeated));

        // Two points are fewer than a triangle needs and give null, as do a null array and a
        // two-point list.
        assertNull(Contour.earClip(new double[] {0, 0, 1, 1, 0, 1}));
        assertNull(Contour.earClip(null));
        assertNull(Contour.triangulatePoints(List.of(new Point3dExt(0, 0, 0), new Point3dExt(1, 0, 0))));
        assertEquals(List.of(0, 2, 3, 4), Contour.triangulatePoints(List.of(new Point3dExt(0, 0, 1),
                new Point3dExt(1, 0, 1), new Point3dExt(2, 0, 1), new Point3dExt(2, 2, 1), new Point3dExt(0, 2, 1))));
    }

    @Test
    void pointListsFlattenToThreeOrTwoValuesPerPoint() {
        List<Point3dExt> pts = List.of(new Point3dExt(1, 2, 3), new Point3dExt(4, 5, 6));
        assertArrayEquals(new double[] {1, 2, 3, 4, 5, 6}, Contour.toDoubleArray3(pts), 0.0);
        assertArrayEquals(new double[] {1, 2, 4, 5}, Contour.toDoubleArray2(pts), 0.0);
        assertEquals(List.of(0, 1, 2), Contour.identityIndices(3));
        // A count of zero gives null rather than an empty list.
        assertNull(Contour.identityIndices(0));
    }

    @Test
    void aRayThroughAVertexCountsItOnce() {
        // The anonymous subclass fills xs and ys only after allocate and calls computeEdges last,
        // so the edge table is built from the final coordinates; the overridden methods are plain
        // stubs.
        EdgeTableContour outline = new EdgeTableContour() {
            {
                allocate(5);
                xs[0] = -2; ys[0] = -2;
                xs[1] = 2; ys[1] = -2;
                xs[2] = 2; ys[2] = 0;
                xs[3] = 1; ys[3] = 2;
                xs[4] = -2; ys[4] = 2;
                computeEdges();
            }

            @Override
            public Projector getSurface() {
                return null;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public boolean containsPoint(double x, double y) {
                return false;
            }

            @Override
            public List<Integer> getVertexOrder() {
                return List.of(0, 1, 2, 3, 4);
            }
        };
        // the ray from (0, 0) along +x meets the vertex (2, 0) shared by two edges; the point is inside
        assertEquals(-4 / Math.sqrt(5), outline.nearestEdge(0, 0).getSecond(), 1e-6);
    }
}
