/*
 * Checks EdgeWalker on a 2 by 2 square walked in index order. Edge i runs from vertex i to the
 * next, wrapping to 0, and its heading is given in degrees from 0 to 360. A walker holds a current
 * edge index and a heading; advance turns the heading and, once it lines up with the current edge,
 * moves to the next edge. intersectWith meets the lines drawn at each walker's heading through its
 * current vertex.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geometry.Point22;

import java.awt.geom.Point2D;
import java.util.List;

import org.junit.jupiter.api.Test;

class EdgeWalkerTest {

    /** The square (0,0), (2,0), (2,2), (0,2), walked counter-clockwise. */
    private static final List<Point22> SQUARE = List.of(new Point22(0, 0), new Point22(2, 0), new Point22(2, 2),
            new Point22(0, 2));
    private static final List<Integer> ORDER = List.of(0, 1, 2, 3);

    private static EdgeWalker at(int edge, double heading) {
        return new EdgeWalker(ORDER, SQUARE, edge, heading);
    }

    @Test
    void edgeHeadingsRunFrom0To360AndTheLastEdgeClosesThePolygon() {
        assertEquals(0.0, at(0, 0).getEdgeAngle(), 1e-12);
        assertEquals(90.0, at(1, 0).getEdgeAngle(), 1e-12);
        assertEquals(180.0, at(2, 0).getEdgeAngle(), 1e-12);
        // (0,2) -> (0,0): atan2 gives -90, reported as 270
        assertEquals(270.0, at(3, 0).getEdgeAngle(), 1e-12);
    }

    @Test
    void theWalkerMovesToTheNextEdgeOnlyWhenTheTurnLinesUpWithIt() {
        EdgeWalker w = at(1, 30);
        // Edge 1 heads at 90 degrees and the walker at 30, so 60 remain; a 20 degree turn leaves
        // the walker on edge 1 at 50.
        assertEquals(60.0, w.getAngleToTurn(), 1e-12);
        w.advance(20);
        assertEquals(1, w.currentIndex);
        assertEquals(50.0, w.currentAngle, 1e-12);
        w.advance(w.getAngleToTurn());
        assertEquals(2, w.currentIndex);
        assertEquals(90.0, w.currentAngle, 1e-12);

        // after the last edge comes edge 0
        EdgeWalker last = at(3, 180);
        last.advance(90);
        assertEquals(0, last.currentIndex);
        // Turning 90 from 180 lines the heading up with edge 3 at 270, so the index wraps round to
        // 0.
        assertEquals(270.0, last.currentAngle, 1e-12);

        // an edge already behind the heading is reached by turning on past 360
        assertEquals(270.0, at(0, 90).getAngleToTurn(), 0.0);
    }

    @Test
    void twoHeadingLinesThroughTheirCurrentVerticesMeetWhereTheLinesCross() {
        // Headings of 90 and 270 count as vertical and 180 as horizontal; 45 is neither.
        assertTrue(at(1, 90).isVertical());
        assertTrue(at(3, 270).isVertical());
        assertTrue(at(3, 180).isHorizontal());
        assertFalse(at(3, 45).isHorizontal());
        assertFalse(at(3, 45).isVertical());

        // vertical through (2,0) and horizontal through (0,2)
        Point2D.Double corner = at(1, 90).intersectWith(at(3, 0));
        assertEquals(2.0, corner.x, 1e-12);
        assertEquals(2.0, corner.y, 1e-12);
        // Swapping the walkers gives the same point, so the vertical line is handled whichever
        // side it is on.
        Point2D.Double same = at(3, 0).intersectWith(at(1, 90));
        assertEquals(2.0, same.x, 1e-12);
        assertEquals(2.0, same.y, 1e-12);

        // 45 degrees through (0,0) and 135 degrees through (2,0) meet at (1,1)
        // slope -1 through (2,0): the line y = 2 - x
        assertEquals(2.0, at(1, 135).getYIntercept(), 1e-9);
        Point2D.Double apex = at(0, 45).intersectWith(at(1, 135));
        assertEquals(1.0, apex.x, 1e-9);
        assertEquals(1.0, apex.y, 1e-9);
    }
}
