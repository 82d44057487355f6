package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geometry.Point3dExt;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CurveAnalyzerTest {

    // A curve with a plane reaches BoundingBox2 (hidden string table via Bindable) in fitArcs, so
    // only the paths that stop before it are tested here.
    private static List<Point3dExt> arc(double radius, double step, int n) {
        // n points on a circle of the given radius, step radians apart.
        List<Point3dExt> pts = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            pts.add(new Point3dExt(radius * Math.cos(i * step), radius * Math.sin(i * step), 0.0));
        }
        return pts;
    }

    @Test
    void tooFewOrCollinearPointsLeaveTheCurveUncomputed() {
        // One point short of the minimum leaves the curve fields null.
        CurveAnalyzer few = new CurveAnalyzer(arc(2.0, 0.1, CurveAnalyzer.MIN_POINTS - 1), 0.0);
        assertNull(few.curvatures);
        assertNull(few.groupIds);
        assertNull(few.fitList);
        // A null list is handled like too few points.
        assertNull(new CurveAnalyzer(null, 0.0).arcLengths);

        // points on a line have no plane normal: the curve fields stay null while grouping and
        // fitting still run
        List<Point3dExt> line = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // The points lie on y = 2x, so they are collinear.
            line.add(new Point3dExt(i, 2.0 * i, 0.0));
        }
        CurveAnalyzer straight = new CurveAnalyzer(line, 0.0);
        assertNull(straight.frame);
        assertNull(straight.curvatures);
        // with tolerance 0 no point joins the line of the run before it, so every run holds two
        // points and short runs are ungrouped
        assertEquals(10, straight.groupIds.length);
        for (int id : straight.groupIds) {
            // -1 marks a point that is in no group.
            assertEquals(-1, id);
        }
        assertNotNull(straight.fitList);
        // Fitting ran and found nothing.
        assertTrue(straight.fitList.isEmpty());
    }
}
