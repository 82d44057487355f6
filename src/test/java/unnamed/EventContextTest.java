/*
 * Checks how EventContext maps an EventType tag onto an EventType2 kind, tests a bit mask against
 * that kind's bit, and matches the kind together with the classes of its old and new values.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EventContextTest {

    @Test
    void aViewEventMatchesTheMaskBitOfItsSameNamedKind() {
        EventContext pick = new EventContext(null, EventType.EVT_TYPE_PICK);
        assertEquals(EventType2.EVT_TYPE_PICK, pick.getType());
        assertEquals(EventType.EVT_TYPE_PICK, pick.getTag());
        // The mask holds the PICK and OPEN bits, so PICK matches; the OPEN bit alone does not.
        assertTrue(pick.matchesFlag(EventType2.EVT_TYPE_PICK.bit() | EventType2.EVT_TYPE_OPEN.bit()));
        assertFalse(pick.matchesFlag(EventType2.EVT_TYPE_OPEN.bit()));

        // a kind the panels do not know matches no mask but keeps its own name
        EventContext enter = new EventContext(null, EventType.EVT_TYPE_MOUSE_ENTER);
        assertNull(enter.getType());
        // With no EventType2 kind, even a mask of -1, with every bit set, matches nothing.
        assertFalse(enter.matchesFlag(-1));
        assertEquals(EventType.EVT_TYPE_MOUSE_ENTER, enter.getTag());
        // without a tag the kind is named after its EventType2
        assertEquals(EventType.EVT_TYPE_FOV_CHANGE, new EventContext(null, EventType2.EVT_TYPE_FOV_CHANGE).getTag());
    }

    @Test
    void typeMatchesNeedTheKindAndBothValuesOfTheirClasses() {
        EventContext fov = new EventContext(null, EventType2.EVT_TYPE_FOV_CHANGE, 30.0, 45.0);
        assertTrue(fov.matchesType(EventType2.EVT_TYPE_FOV_CHANGE, Double.class));
        assertFalse(fov.matchesType(EventType2.EVT_TYPE_PICK, Double.class));
        assertFalse(fov.matchesType(EventType2.EVT_TYPE_FOV_CHANGE, Integer.class));
        // matchesTypes takes one class per value: Number and Double both fit the Double values
        // 30.0 and 45.0, while Integer does not.
        assertTrue(fov.matchesTypes(EventType2.EVT_TYPE_FOV_CHANGE, Number.class, Double.class));
        assertFalse(fov.matchesTypes(EventType2.EVT_TYPE_FOV_CHANGE, Double.class, Integer.class));
        // The new value comes back as the Double 45.0, while asking for the old value as an
        // Integer gives null.
        assertEquals(45.0, fov.getNewValue(Double.class));
        assertNull(fov.getOldValue(Integer.class));

        EventContext opened = new EventContext(null, EventType2.EVT_TYPE_OPEN, null, "a");
        assertFalse(opened.matchesClass(String.class), "a missing old value matches no class");
    }
}
