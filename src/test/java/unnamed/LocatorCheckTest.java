/*
 * Checks that a LocatorCheck finding is suppressed exactly when its context resolves the station
 * name. A Context2 subclass knows one station and logs every lookup, so the tests can also see
 * which names reached the context. Null or empty names, and a null context, are never resolved.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LocatorCheckTest {

    /** A context that knows one station and records every name it is asked for. */
    private static final class OneStation extends Context2 {
        /**
         * Filled by lookup in call order, so the tests can compare it with the expected sequence
         * of names.
         */
        final List<String> asked = new ArrayList<>();

        @Override
        public Element2 lookup(String name) {
            asked.add(name);
            // Only "ST-04" resolves; any other name gets null, which leaves the finding raised.
            return "ST-04".equals(name) ? new Element2(Path.of("ST-04")) : null;
        }
    }

    @Test
    void aStationTheContextResolvesSuppressesTheFindingAndAnUnknownOneRaisesIt() {
        OneStation context = new OneStation();
        LocatorCheck known = new LocatorCheck("stations.csv", 3, "ST-04", context);
        LocatorCheck unknown = new LocatorCheck("stations.csv", 4, "ST-99", context);

        assertTrue(known.isSuppressed());
        assertFalse(unknown.isSuppressed());
        // Each name was looked up exactly once, the known station first.
        assertEquals(List.of("ST-04", "ST-99"), context.asked);
        // The raised finding keeps the category, line and source it was created with.
        assertEquals(Category.LOCATORCHECK_NOT_FOUND, unknown.getCategory());
        assertEquals(4, unknown.getLine());
        assertEquals("stations.csv", unknown.getSource());
    }

    @Test
    void anEmptyStationOrNoContextIsNeverResolved() {
        OneStation context = new OneStation();
        assertFalse(new LocatorCheck("stations.csv", 5, "", context).isSuppressed());
        assertFalse(new LocatorCheck("stations.csv", 6, null, context).isSuppressed());
        // Empty and null names are rejected before any lookup reaches the context.
        assertTrue(context.asked.isEmpty(), "no lookup for an empty name");
        // With no context even the known station stays unresolved.
        assertFalse(new LocatorCheck("stations.csv", 7, "ST-04", null).isSuppressed());
    }
}
