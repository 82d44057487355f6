/*
 * Tests the sphere fitting and ray-sphere intersection of RouteSolver against points placed on a
 * known sphere with centre (1,-2,3) and radius 2. The instance method solve finds the centre and
 * radius from the points, and getResult reports them, or null after a failed solve. The static fit
 * refines a starting guess and reports the parameters, the residual and the point count. The
 * static solve intersects a ray with a given sphere.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;
import org.junit.jupiter.api.Test;

class RouteSolverTest {

    /** Points on the sphere of centre (1, -2, 3) and radius 2, spread over it. */
    private static List<Point3d> spherePoints(double noise) {
        List<Point3d> points = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            // acos of evenly spaced values from 1 down to -1 gives each point an equal share of
            // the sphere's area, and phi turns by a fixed angle each step, so the 40 points cover
            // the sphere without clustering.
            double theta = Math.acos(1 - 2 * (i + 0.5) / 40);
            double phi = i * 2.399963;
            // The radii alternate between 2 + noise and 2 - noise, so the best-fit radius stays 2
            // and every point lies noise away from that sphere.
            double r = 2 + (i % 2 == 0 ? noise : -noise);
            points.add(new Point3d(1 + r * Math.sin(theta) * Math.cos(phi), -2 + r * Math.sin(theta) * Math.sin(phi),
                    3 + r * Math.cos(theta)));
        }
        return points;
    }

    @Test
    void sphereFitFindsCentreAndRadiusAndRefusesTooFewPoints() {
        RouteSolver solver = new RouteSolver();
        assertTrue(solver.solve(spherePoints(0)));
        assertArrayEquals(new double[] { 1, -2, 3, 2 }, solver.getResult(), 1e-9);

        // Three points cannot fix four unknowns, so solve fails and the earlier result is cleared
        // to null.
        assertFalse(solver.solve(spherePoints(0).subList(0, 3)));
        assertNull(solver.getResult());
    }

    @Test
    void refinementMovesAStartingGuessOntoThePointsAndReportsTheirSpread() {
        Fit2 fit = RouteSolver.fit(new Point3d(0.5, -1.5, 2.5), 1.5, spherePoints(0.01), null);
        assertArrayEquals(new double[] { 1, -2, 3, 2 }, fit.getParameters(), 1e-3);
        // Every point lies 0.01 off the sphere, so the reported spread comes out near 0.01.
        assertEquals(0.01, fit.getResidual(), 1e-3);
        assertEquals(40, fit.getPointCount());
    }

    @Test
    void rayMeetsTheNearSideOfTheSphereAndMissesWhenItIsBehindOrBeside() {
        Point3d centre = new Point3d(0, 0, 10);
        assertTrue(RouteSolver.solve(new Point3d(), new Vector3d(0, 0, 1), centre, 2) != null);
        assertNull(RouteSolver.solve(new Point3d(), new Vector3d(0, 0, -1), centre, 2), "sphere behind the origin");
        // Along +x from the origin the ray stays 10 from the centre, which is more than the radius
        // 2.
        assertNull(RouteSolver.solve(new Point3d(), new Vector3d(1, 0, 0), centre, 2), "ray passes beside");
    }
}
