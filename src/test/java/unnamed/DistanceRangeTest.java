package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import geometry.Point3dExt;
import geometry.Vector3Ext;

import org.junit.jupiter.api.Test;

class DistanceRangeTest {

    /** Box (0,0,0)-(2,2,1): centre (1, 1, 0.5), diagonal 3, so the bounding sphere has radius 1.5. */
    private static BoundingBox2 box() {
        return new BoundingBox2(0, 0, 0, 2, 2, 1);
    }

    @Test
    void nearAndFarSidesLieOneRadiusEitherSideOfTheCentreAlongTheAxis() {
        // The anchor at z = -10 looks along +z. The distances are the centre's 10.5 minus and plus
        // the radius 1.5.
        DistanceRange r = new DistanceRange(new Point3dExt(0, 0, -10), new Vector3Ext(0, 0, 1), box(), 18);
        // the centre is 10.5 along +z from the anchor
        assertEquals(9.0, r.getMinDistance(), 1e-12);
        assertEquals(12.0, r.getMaxDistance(), 1e-12);
        // ratios 18*0.5/9 = 1 and 18*0.5/12 = 0.75; the span is twice the larger
        assertEquals(2.0, r.getSpan(), 1e-12);
    }

    @Test
    void behindTheAnchorTheDistancesAreNegativeButTheRatiosUseTheirSize() {
        // Looking along +z from z = 10 puts the whole box behind the anchor.
        DistanceRange r = new DistanceRange(new Point3dExt(0, 0, 10), new Vector3Ext(0, 0, 1), box(), 16);
        // centre at -9.5 along the axis
        assertEquals(-11.0, r.getMinDistance(), 1e-12);
        assertEquals(-8.0, r.getMaxDistance(), 1e-12);
        // 16*0.5/|-8| = 1 is the larger ratio
        assertEquals(2.0, r.getSpan(), 1e-12);
    }

    @Test
    void aSideThroughTheAnchorIsHeldAtEpsilonSoTheRatioStaysFinite() {
        // centre 1.5 along +x from the anchor: the near side passes through it
        DistanceRange r = new DistanceRange(new Point3dExt(-0.5, 1, 0.5), new Vector3Ext(1, 0, 0), box(), 1);
        // The near side would be 1.5 - 1.5 = 0. It is raised to EPSILON, so the far side stays 3
        // and the span grows as 1 / EPSILON.
        assertEquals(Tolerances.EPSILON, r.getMinDistance(), 0);
        assertEquals(3.0, r.getMaxDistance(), 1e-12);
        // Because the span is so large here, an absolute slack of 1e-3 is allowed.
        assertEquals(2 * 0.5 / Tolerances.EPSILON, r.getSpan(), 1e-3);
    }
}
