/*
 * Checks that EquipmentCheckRegistry gives a suppressed finding for a key's first use within a
 * resource. When that key appears again in the same resource, it gives a visible duplicate finding
 * with its line and source. Keys are tracked per resource, the identifier and the device class
 * share one map, and empty or null keys are not recorded.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EquipmentCheckRegistryTest {

    @Test
    void aTagRepeatedInTheSameResourceIsReportedWithItsLine() {
        EquipmentCheckRegistry registry = new EquipmentCheckRegistry("plant.xlsx");
        Finding first = registry.createCheck(4, "Area-1", "P-101", null);
        Finding otherResource = registry.createCheck(5, "Area-2", "P-101", null);
        Finding repeat = registry.createCheck(9, "Area-1", "P-101", null);

        assertTrue(first.isSuppressed());
        assertTrue(otherResource.isSuppressed());
        assertFalse(repeat.isSuppressed());
        assertEquals(9, repeat.getLine());
        assertEquals("plant.xlsx", repeat.getSource());
        assertEquals(Category.EQUIPMENTCHECK_DUPLICATED, repeat.getCategory());
        assertTrue(repeat.getProperties().isEmpty());
    }

    @Test
    void bothKeysShareOneBucketAndEmptyKeysNeverRepeat() {
        EquipmentCheckRegistry registry = new EquipmentCheckRegistry("plant.xlsx");
        // K-7 comes in as the device class of line 1 ...
        assertTrue(registry.createCheck(1, "Area-1", "", "K-7").isSuppressed());
        // ... and is then found again as the identifier of line 2.
        assertFalse(registry.createCheck(2, "Area-1", "K-7", null).isSuppressed());
        // the registry remembers the line that last used the key
        assertEquals(Integer.valueOf(2), registry.counts.get("Area-1").get("K-7"));

        assertTrue(registry.createCheck(3, "Area-1", "", null).isSuppressed());
        assertTrue(registry.createCheck(4, "Area-1", null, "").isSuppressed());
        assertFalse(registry.counts.get("Area-1").containsKey(""));
    }
}
