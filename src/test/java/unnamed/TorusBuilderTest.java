/*
 * Checks TorusBuilder's geometry. Ring points lie on the mean of the two radii, with the last
 * point pinned to the swept angle, and a full torus gets one ring of sides per slice with every
 * vertex on the tube. Slice counts below one are raised to one.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import geometry.Point3fExt;

import java.util.List;

import org.junit.jupiter.api.Test;

class TorusBuilderTest {

    @Test
    void ringPointsRunOnTheMeanRadiusAndTheLastIsPinnedToTheSweptAngle() {
        // The radii 1 and 3 give a mean radius of 2; π / 0.5 = 6.28 truncates to 6 steps.
        List<Point3fExt> ring = TorusBuilder.ringPoints((float) Math.PI, 1f, 3f, 0.5f);

        assertEquals(7, ring.size(), "steps 0 to 6 of a truncated π / 0.5");
        for (Point3fExt p : ring) {
            // Every point lies on a circle of radius 2 in the z = 0 plane.
            assertEquals(2.0, Math.hypot(p.x, p.y), 1e-5);
            assertEquals(0.0, p.z, 0.0);
        }
        assertEquals(2.0, ring.get(0).x, 1e-6);
        // The last point sits at angle π, giving (-2, 0), even though 6 * 0.5 = 3 falls short of
        // π.
        assertEquals(-2.0, ring.get(6).x, 1e-5);
        assertEquals(0.0, ring.get(6).y, 1e-5);
    }

    @Test
    void fullTorusHasOneRingOfSidesPerSliceAroundTheTubeCentre() {
        float quarter = (float) (Math.PI / 2);
        // A full turn with 8 sides, cut into quarter-turn slices.
        TorusData torus = TorusBuilder.buildTorus((float) (2 * Math.PI), 1f, 3f, 8, quarter);

        // 2π / (π / 2) gives 4 slices; the tube radius is (3 - 1) / 2 = 1 and the ring radius is
        // (1 + 3) / 2 = 2.
        assertEquals(4, torus.ringCount);
        assertEquals(1f, torus.tubeRadius);
        assertEquals(2f, torus.ringRadius);
        // 40 = 5 rings of 8 vertices, one ring more than the slice count.
        assertEquals(40, torus.vertexCount);
        assertEquals(80, torus.indexCount);
        assertEquals(4 * Math.PI * Math.PI * 2, torus.mass, 1e-3);
        for (Point3fExt p : torus.positions) {
            // Distance from the central circle of radius 2, which must equal the tube radius 1.
            double fromRing = Math.hypot(Math.hypot(p.x, p.y) - 2.0, p.z);
            assertEquals(1.0, fromRing, 1e-5);
        }
        // the sweep closes: the end ring sits where the start ring is
        assertEquals(torus.startPos.x, torus.endPos.x, 1e-5);
        assertEquals(torus.startPos.y, torus.endPos.y, 1e-5);
    }

    @Test
    void sliceCountBelowOneIsRaisedToOne() {
        // 0.1 / 1 gives fewer than one slice, so the count becomes 1: 2 rings of 4 sides, 8
        // positions.
        TorusData torus = TorusBuilder.buildTorus(0.1f, 1f, 3f, 4, 1f);
        assertEquals(1, torus.ringCount);
        assertEquals(8, torus.positions.length);
    }
}
