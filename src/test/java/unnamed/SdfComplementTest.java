/*
 * Tests SdfComplement, the inside-out form of an SdfNode, against a ball stub on the x axis. The
 * stub's distance is the signed distance to the sphere, and its box classification is fixed by
 * each test. The tests show that the complement negates the distance, swaps the result of
 * contains, and clamps its positive distance and its bound at zero. It also swaps INCLUDED with
 * EXCLUDED and leaves PARTIALLY as it is.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SdfComplementTest {

    /** A ball of the given centre (on x) and radius, whose box classification is fixed by the test. */
    private static SdfNode ball(double cx, double r, Containment boxAnswer) {
        // SdfUnion is subclassed here with all four queries overridden, so the ball's answers come
        // only from this stub.
        return new SdfUnion() {
            @Override
            public boolean contains(double x, double y, double z) {
                // A point on the surface has distance 0 and counts as inside.
                return distance(x, y, z) <= 0;
            }

            @Override
            public double distance(double x, double y, double z) {
                return Math.sqrt((x - cx) * (x - cx) + y * y + z * z) - r;
            }

            @Override
            public double boundDistance(double x, double y, double z) {
                return Math.max(0, distance(x, y, z));
            }

            @Override
            public Containment classify(BoundingBox2 box) {
                return boxAnswer;
            }
        };
    }

    @Test
    void theComplementSwapsInsideAndOutsideAndTurnsTheDistanceRound() {
        SdfComplement hole = new SdfComplement(ball(0, 2, Containment.INCLUDED));
        // With radius 2 at the origin, (1,0,0) has ball distance -1 and (3,0,0) has +1; the
        // complement reports +1 for the first, which is outside, and -1 for the second, which is
        // inside.
        assertFalse(hole.contains(1, 0, 0));
        assertTrue(hole.contains(3, 0, 0));
        assertEquals(1.0, hole.distance(1, 0, 0), 1e-12);
        assertEquals(-1.0, hole.distance(3, 0, 0), 1e-12);
        // the positive distance and the bound are clamped at zero
        assertEquals(1.0, hole.positiveDistance(1, 0, 0), 1e-12);
        assertEquals(0.0, hole.positiveDistance(3, 0, 0), 0.0);
        // At x = 5 the ball distance is 3, so the complement's distance is -3 and its bound clamps
        // to 0.
        assertEquals(0.0, hole.boundDistance(5, 0, 0), 0.0);
    }

    @Test
    void boxClassesAreSwappedAndPartialStaysPartial() {
        // The stub never measures the box, so only the answer passed to ball decides each case.
        BoundingBox2 box = new BoundingBox2(0, 0, 0, 1, 1, 1);
        assertEquals(Containment.EXCLUDED,
                new SdfComplement(ball(0, 1, Containment.INCLUDED)).classify(box));
        assertEquals(Containment.INCLUDED,
                new SdfComplement(ball(0, 1, Containment.EXCLUDED)).classify(box));
        assertEquals(Containment.PARTIALLY,
                new SdfComplement(ball(0, 1, Containment.PARTIALLY)).classify(box));
    }
}
