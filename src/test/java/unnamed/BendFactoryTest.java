/*
 * Checks the ring corners, segment count and end points that BendFactory.createSection computes.
 * The cases are a bend of angle 1.0 between radii 9 and 11 with height 2, and a full turn.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import geometry.Point3fExt;

import org.junit.jupiter.api.Test;

class BendFactoryTest {

    @Test
    void bendCornersSitOnTheInnerAndOuterRadiusAboveAndBelowTheRingPlane() {
        BendSection bend = BendFactory.createSection(1.0f, 9f, 11f, 0.3f, 2f);

        assertEquals(3, bend.segments, "1.0 / 0.3 truncated");
        // The 16 coordinates are four corners for each of the 3 + 1 rings, and the centre radius
        // 10 lies midway between 9 and 11.
        assertEquals(16, bend.coords.length);
        assertEquals(10f, bend.centerRadius);
        for (int f = 0; f <= 3; f++) {
            for (int c = 0; c < 4; c++) {
                Point3fExt p = bend.coords[f * 4 + c];
                double radius = Math.hypot(p.x, p.y);
                // Corners 0 and 3 lie on radius 9 and corners 1 and 2 on radius 11; corners 0 and
                // 1 sit at z = -1 and corners 2 and 3 at z = 1, half the height each way.
                assertEquals(c == 0 || c == 3 ? 9.0 : 11.0, radius, 1e-4, "ring " + f + " corner " + c);
                assertEquals(c < 2 ? -1.0 : 1.0, p.z, 1e-6);
            }
        }
        // the last ring ends at the unwrapped angle, not at 3 * 0.3
        assertEquals(Math.cos(1.0) * 10, bend.endPoint.x, 1e-4);
        assertEquals(Math.sin(1.0) * 10, bend.endPoint.y, 1e-4);
        assertEquals(10f, bend.startPoint.x, 1e-6);
    }

    @Test
    void aFullTurnWrapsToOneSegmentButStillEndsAtTheFullAngle() {
        BendSection bend = BendFactory.createSection((float) (2 * Math.PI), 9f, 11f, 0.3f, 2f);
        assertEquals(1, bend.segments);
        assertEquals(bend.startPoint.x, bend.endPoint.x, 1e-4);
        assertEquals(bend.startPoint.y, bend.endPoint.y, 1e-4);
    }
}
