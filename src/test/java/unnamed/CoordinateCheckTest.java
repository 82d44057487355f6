/*
 * Checks that a CoordinateCheck over integer point pairs is hidden only when no x or y equals
 * Integer.MIN_VALUE, which the test treats as an unparsed value, and that it reports its file
 * name, number and category.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.jogamp.vecmath.Point2i;
import org.jogamp.vecmath.Tuple2i;
import org.junit.jupiter.api.Test;

class CoordinateCheckTest {

    @Test
    void parsedCoordinatesPassAndAnUnparsedXOrYInAnyPairFails() {
        // Negative values and Integer.MAX_VALUE still count as parsed; only MIN_VALUE fails.
        Tuple2i[] clean = {new Point2i(0, 0), new Point2i(-5, 7), new Point2i(Integer.MAX_VALUE, 1)};
        Tuple2i[] badX = {new Point2i(1, 2), new Point2i(Integer.MIN_VALUE, 4)};
        Tuple2i[] badYInFirst = {new Point2i(1, Integer.MIN_VALUE), new Point2i(3, 4)};

        CoordinateCheck ok = new CoordinateCheck("lines.csv", 12, clean);
        assertTrue(ok.isHidden());
        assertFalse(new CoordinateCheck("lines.csv", 13, badX).isHidden());
        assertFalse(new CoordinateCheck("lines.csv", 14, badYInFirst).isHidden());

        assertEquals(Category.LINECHECK_COORDINATES, ok.getGroup());
        assertEquals(12, ok.getNumber());
        assertEquals("lines.csv", ok.getName());
    }
}
