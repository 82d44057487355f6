/*
 * Checks that the factory reports a key only when it is seen again under the same primary value.
 * Either of the two keys on a line can be repeated later, and empty or null keys are never
 * recorded. Single-value checks are reported when their value is null or blank.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CheckFactoryTest {

    @Test
    void aKeySeenAgainUnderTheSamePrimaryIsReported() {
        CheckFactory factory = new CheckFactory("equipment.csv");
        // A hidden check is one not reported: the first sight of V-1 under line-7 only records it.
        ReportEntry first = factory.createCheck(2, "line-7", "V-1", null);
        // V-1 under line-8 is a different pair, so it is not a repeat.
        ReportEntry otherPrimary = factory.createCheck(3, "line-8", "V-1", null);
        // V-1 under line-7 again is reported, with its own line number, the file name and the
        // duplicate group.
        ReportEntry repeat = factory.createCheck(6, "line-7", "V-1", null);

        assertTrue(first.isHidden());
        assertTrue(otherPrimary.isHidden());
        assertFalse(repeat.isHidden());
        assertEquals(6, repeat.getNumber());
        assertEquals("equipment.csv", repeat.getName());
        assertEquals(Category.EQUIPMENTCHECK_DUPLICATED, repeat.getGroup());
    }

    @Test
    void theSecondKeyCountsAndEmptyKeysAreNotRegistered() {
        CheckFactory factory = new CheckFactory("equipment.csv");
        // The first key is empty here, and T-9 is registered as the second key.
        assertTrue(factory.createCheck(1, "line-7", "", "T-9").isHidden());
        // T-9 came in as the other key of line 1; here it is the first key.
        assertFalse(factory.createCheck(2, "line-7", "T-9", null).isHidden());
        // Empty and missing keys register nothing, so they never repeat.
        assertTrue(factory.createCheck(3, "line-7", "", null).isHidden());
        assertTrue(factory.createCheck(4, "line-7", null, "").isHidden());
    }

    @Test
    void aCheckOnAValueIsReportedWhenTheValueIsMissingOrBlank() {
        // A station name that is present hides the check, while null or blank text such as three
        // spaces reports it.
        assertTrue(new StationNameCheck("stations.csv", 1, "ST-04").isHidden());
        assertFalse(new StationNameCheck("stations.csv", 2, null).isHidden());
        assertFalse(new StationNameCheck("stations.csv", 3, "   ").isHidden());
        assertEquals(Category.LINECHECK_STATION_NAME, new StationNameCheck("stations.csv", 4, "").getGroup());

        // isSuppressed follows the same rule: a name hides it, and empty or whitespace-only text
        // reports it.
        assertTrue(new LineCheckMissingEquipment("lines.csv", 1, "P-101").isSuppressed());
        assertFalse(new LineCheckMissingEquipment("lines.csv", 2, "").isSuppressed());
        assertFalse(new LineCheckMissingEquipment("lines.csv", 3, " \t").isSuppressed());
    }
}
