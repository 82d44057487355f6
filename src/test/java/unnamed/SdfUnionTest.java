/*
 * Checks how SdfUnion combines its children: a point counts as inside only when every child
 * contains it, the bound is the smallest child bound, and a box is EXCLUDED if any child excludes
 * it, INCLUDED only if all include it, and PARTIALLY otherwise. The children are hand-made balls
 * whose answers are computed directly and whose box answer is fixed by the test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SdfUnionTest {

    /** A ball of the given centre (on x) and radius, whose box classification is fixed by the test. */
    static SdfNode ball(double cx, double r, Containment boxAnswer) {
        // An anonymous SdfUnion built with no children; its four overrides replace the combined
        // answers, so each ball answers on its own.
        return new SdfUnion() {
            @Override
            public boolean contains(double x, double y, double z) {
                return distance(x, y, z) <= 0;
            }

            @Override
            public double distance(double x, double y, double z) {
                // Distance from the centre (cx, 0, 0) minus the radius, so it is negative inside.
                // For example, ball(0, 2) at x = 1.5 gives 1.5 - 2 = -0.5.
                return Math.sqrt((x - cx) * (x - cx) + y * y + z * z) - r;
            }

            @Override
            public double boundDistance(double x, double y, double z) {
                // Inside points are clamped to 0. For ball(0, 2) at x = -3 this gives 3 - 2 = 1.
                return Math.max(0, distance(x, y, z));
            }

            @Override
            public Containment classify(BoundingBox2 box) {
                // The box is ignored, so each test decides the answer.
                return boxAnswer;
            }
        };
    }

    @Test
    void aPointIsContainedOnlyWhenEveryShapeContainsIt() {
        // Radius-2 balls centred at 0 and 3 overlap only for x between 1 and 2.
        SdfUnion both = new SdfUnion(ball(0, 2, Containment.INCLUDED), ball(3, 2, Containment.INCLUDED));
        assertTrue(both.contains(1.5, 0, 0));
        // The second ball gives 3 - 2 = 1 > 0 here, so the point is not inside it.
        assertFalse(both.contains(0, 0, 0));
        assertFalse(both.contains(3, 0, 0));
        // inside both, the nearest surface is 0.5 away
        assertEquals(-0.5, both.distance(1.5, 0, 0), 1e-12);
        // the bound is the smallest of the shapes' bounds
        assertEquals(1.0, both.boundDistance(-3, 0, 0), 1e-12);
    }

    @Test
    void aBoxIsExcludedByAnyShapeAndOnlyIncludedWhenAllIncludeIt() {
        BoundingBox2 box = new BoundingBox2(0, 0, 0, 1, 1, 1);
        SdfNode in = ball(0, 1, Containment.INCLUDED);
        SdfNode part = ball(0, 1, Containment.PARTIALLY);
        SdfNode out = ball(0, 1, Containment.EXCLUDED);
        assertEquals(Containment.INCLUDED, new SdfUnion(in, in).classify(box));
        assertEquals(Containment.PARTIALLY, new SdfUnion(in, part, in).classify(box));
        // The single EXCLUDED child wins even though an INCLUDED child comes after it.
        assertEquals(Containment.EXCLUDED, new SdfUnion(part, out, in).classify(box));
    }
}
