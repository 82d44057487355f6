/*
 * Checks that normalizeFromF writes the unit direction of a float or double vector into the
 * receiver without changing the argument. It also checks that copyOf narrows a double vector to
 * float.
 */
package geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Vector3fExtTest {

    @Test
    void normalizeFromTakesTheDirectionOfAFloatOrADoubleVectorAndLeavesItAlone() {
        // |(2, 3, 6)| = 7
        Vector3dExt d = new Vector3dExt(2, 3, 6);
        Vector3fExt v = new Vector3fExt();
        v.normalizeFromF(d);
        assertEquals(2f / 7, v.x, 1e-6f);
        assertEquals(3f / 7, v.y, 1e-6f);
        assertEquals(6f / 7, v.z, 1e-6f);
        assertEquals(6.0, d.z, 0, "the argument is not changed");

        // (0, -4, 3) has length 5, so its direction is (0, -0.8, 0.6).
        Vector3fExt f = new Vector3fExt(0, -4, 3);
        v.normalizeFromF(f);
        assertEquals(0f, v.x, 0f);
        assertEquals(-0.8f, v.y, 1e-6f);
        assertEquals(0.6f, v.z, 1e-6f);
        assertEquals(-4f, f.y, 0f);

        // A zero vector has zero length, and dividing zero by it gives NaN.
        v.normalizeFromF(new Vector3fExt());
        assertTrue(Float.isNaN(v.x), "a zero vector has no direction");
    }

    @Test
    void copyOfGoesThroughFloatPrecision() {
        assertNull(Vector3fExt.copyOf(null));
        // 1e40 is beyond the largest float, so narrowing gives infinity, and 0.1 must equal 0.1f
        // exactly after rounding.
        Vector3fExt c = Vector3fExt.copyOf(new Vector3dExt(0.1, 1e40, -2));
        assertEquals(0.1f, c.x, 0f);
        assertEquals(Float.POSITIVE_INFINITY, c.y, 0f, "beyond float range");
        assertEquals(-2f, c.z, 0f);
    }
}
