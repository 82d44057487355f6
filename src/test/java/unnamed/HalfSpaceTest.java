package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import org.junit.jupiter.api.Test;

class HalfSpaceTest {

    /** The half space below the plane z = height (the normal points out of it, along +z). */
    private static SpatialRegion below(double height) {
        // The normal is unit length, as in the tilted case below, so distances come out in plain
        // units.
        return new HalfSpace(new Point3dExt(0, 0, height), new Vector3Ext(0, 0, 1));
    }

    @Test
    void pointsOnTheNormalSideAreOutsideAtTheirDistanceFromThePlane() {
        SpatialRegion region = below(1);
        // (5, -5, 3) lies 3 - 1 = 2 above the plane; x and y do not matter.
        assertEquals(2.0, region.signedDistance(5, -5, 3), 1e-12);
        assertEquals(2.0, region.clampedDistance(5, -5, 3), 1e-12);
        assertFalse(region.containsPoint(5, -5, 3));

        // behind the plane: negative signed distance, clamped to 0, inside
        assertEquals(-5.0, region.signedDistance(0, 0, -4), 1e-12);
        // Clamping must give exactly zero, hence no tolerance.
        assertEquals(0.0, region.clampedDistance(0, 0, -4), 0.0);
        assertTrue(region.containsPoint(0, 0, -4));

        // the plane itself belongs to the half space
        assertTrue(region.containsPoint(7, 7, 1));

        // a tilted plane through (1,1,0) with normal (1,1,0)/sqrt2: (2,2,9) lies sqrt2 out
        double r = Math.sqrt(0.5);
        HalfSpace tilted = new HalfSpace(new Point3dExt(1, 1, 0), new Vector3Ext(r, r, 0));
        // ((2,2,9) - (1,1,0)) dotted with (r, r, 0) is (1 + 1) * r = sqrt2; z plays no part.
        assertEquals(Math.sqrt(2), tilted.distanceTo(new Point3fExt(2, 2, 9)), 1e-6);
        // (-1 + 0) * r is negative, so the point is behind the plane and inside.
        assertTrue(tilted.contains(new Point3fExt(0, 1, -3)));
    }

    @Test
    void aBoxIsClassifiedByHowManyOfItsCornersLieInside() {
        BoundingBox2 unit = new BoundingBox2(0, 0, 0, 1, 1, 1);
        // The corners have z in [0, 1]: below 2 all are inside, below -1 none, below 0.5 some.
        assertEquals(Containment.INCLUDED, below(2).classify(unit));
        assertEquals(Containment.EXCLUDED, below(-1).classify(unit));
        assertEquals(Containment.PARTIALLY, below(0.5).classify(unit));
        // touching the plane with its top face still counts as inside
        assertEquals(Containment.INCLUDED, below(1).classify(unit));

        // nearest corner of the box above z = -1 is on its bottom face, one unit out
        assertEquals(1.0, below(-1).minDistanceTo(unit), 1e-6);
        // The box crosses z = 0.5, so a corner is inside and the distance is exactly 0.
        assertEquals(0.0, below(0.5).minDistanceTo(unit), 0.0);
    }
}
