/*
 * Tests two line checks that are suppressed when nothing is wrong. EquipmentCheckRegistry reports
 * an equipment key only when it appears again in the same resource of one file. CoordinatesCheck
 * fails when a coordinate pair holds a value that did not parse.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.jogamp.vecmath.Point2i;
import org.jogamp.vecmath.Tuple2i;
import org.junit.jupiter.api.Test;

class LineChecksTest {

    @Test
    void equipmentKeySeenTwiceInOneResourceIsReported() {
        // One registry per file; that name becomes the source of its findings.
        EquipmentCheckRegistry registry = new EquipmentCheckRegistry("lines.csv");
        // Arguments: line, resource, equipment key and a null last value.
        Finding first = registry.createCheck(3, "area-1", "P-101", null);
        Finding other = registry.createCheck(4, "area-1", "P-102", null);
        // The same key in a different resource is not a repeat.
        Finding otherResource = registry.createCheck(5, "area-2", "P-101", null);
        Finding repeat = registry.createCheck(9, "area-1", "P-101", null);

        // The first occurrence stays suppressed; only the later one is reported.
        assertTrue(first.isSuppressed());
        assertTrue(other.isSuppressed());
        assertTrue(otherResource.isSuppressed());
        assertFalse(repeat.isSuppressed());
        // The finding carries the line of the repeat, 9, not the line of the first occurrence.
        assertEquals(9, repeat.getLine());
        assertEquals("lines.csv", repeat.getSource());
        assertEquals(Category.EQUIPMENTCHECK_DUPLICATED, repeat.getCategory());
    }

    @Test
    void coordinatesThatDidNotParseFailTheCheck() {
        Tuple2i[] clean = {new Point2i(1, 2), new Point2i(3, 4)};
        // Differs from clean only by Integer.MIN_VALUE as the second pair's y.
        Tuple2i[] broken = {new Point2i(1, 2), new Point2i(3, Integer.MIN_VALUE)};

        assertTrue(new CoordinatesCheck("lines.csv", 1, clean).isSuppressed());
        // The broken array fails the check, so its finding is not suppressed.
        assertFalse(new CoordinatesCheck("lines.csv", 2, broken).isSuppressed());
    }
}
