/*
 * Checks OrientedBoundingBox on 2D points: the centroid, axis F along the longer side, the extents
 * along both axes, their ratio, and the four edge midpoints where the axes meet the box. A square
 * keeps the x and y axes. A single point gives zero size. An empty list gives null points and an
 * infinite aspect ratio.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import geometry.Point22;
import geometry.Vector2Ext;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class OrientedBoundingBoxTest {

    /**
     * Compares x and y separately within 1e-9, so rounding from the rotated axes does not fail the
     * check.
     */
    private static void assertPoint(double x, double y, Point22 actual) {
        assertEquals(x, actual.x, 1e-9, "x");
        assertEquals(y, actual.y, 1e-9, "y");
    }

    @Test
    void aRotatedRectangleGetsItsAxesExtentsAndEdgeMidpoints() {
        // 4*sqrt2 long along (1,1), sqrt2 wide along (-1,1)
        OrientedBoundingBox box = new OrientedBoundingBox(List.of(
                new Point22(0, 0), new Point22(4, 4), new Point22(3, 5), new Point22(-1, 1)));

        // Mean of the corners: (0+4+3-1)/4 = 1.5 and (0+4+5+1)/4 = 2.5; for a rectangle this is
        // also the box centre.
        assertPoint(1.5, 2.5, box.getCentroid());
        assertEquals(4 * Math.sqrt(2), box.getWidth(), 1e-9);
        assertEquals(Math.sqrt(2), box.getHeight(), 1e-9);
        // The ratio is height over width: sqrt2 / (4 * sqrt2) = 0.25.
        assertEquals(0.25, box.getAspectRatio(), 1e-9);

        Vector2Ext f = box.getAxisF();
        // The unit vector along (1,1) has both components equal to 1/sqrt2, about 0.7071.
        assertEquals(Math.sqrt(0.5), f.x, 1e-9);
        assertEquals(Math.sqrt(0.5), f.y, 1e-9);

        // ends of the major axis: midpoints of the two short edges
        assertPoint(-0.5, 0.5, box.getMajorStart());
        // Centre minus and plus F times half the width: (1.5, 2.5) -/+ (2, 2) gives (-0.5, 0.5)
        // and (3.5, 4.5).
        assertPoint(3.5, 4.5, box.getMajorEnd());
        // ends of the minor axis: midpoints of the two long edges
        assertPoint(2, 2, box.getMinorStart());
        // The minor direction (-1,1)/sqrt2 times half the height, sqrt2/2, is (-0.5, 0.5); the
        // centre minus and plus it gives (2, 2) and (1, 3).
        assertPoint(1, 3, box.getMinorEnd());
    }

    @Test
    void symmetricSinglePointAndEmptyInputs() {
        // a square has no preferred direction: the axes stay x and y
        OrientedBoundingBox square = new OrientedBoundingBox(List.of(
                new Point22(0, 0), new Point22(2, 0), new Point22(2, 2), new Point22(0, 2)));
        assertEquals(1.0, square.getAxisF().x, 1e-12);
        assertEquals(0.0, square.getAxisF().y, 1e-12);
        assertEquals(2.0, square.getWidth(), 1e-9);
        assertEquals(2.0, square.getHeight(), 1e-9);

        OrientedBoundingBox single = new OrientedBoundingBox(List.of(new Point22(3, -1)));
        assertPoint(3, -1, single.getCentroid());
        assertEquals(0.0, single.getWidth(), 0.0);
        // Width and height are both zero, yet the ratio comes back as positive infinity rather
        // than a quotient.
        assertEquals(Double.POSITIVE_INFINITY, single.getAspectRatio());

        OrientedBoundingBox empty = new OrientedBoundingBox(new ArrayList<>());
        assertNull(empty.getCentroid());
        assertNull(empty.getMajorStart());
        assertEquals(0.0, empty.getHeight(), 0.0);
        // An empty box also reports positive infinity.
        assertEquals(Double.POSITIVE_INFINITY, empty.getAspectRatio());
    }
}
