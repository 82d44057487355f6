package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class KeyValueParserTest {

    private static final String[] LINES = {
            "name: P-101, spec: A1:B2",  // value with colons is joined back together
            "\tsize:4",                   // no such key on this line
            "spec : C3 , spec: D4",       // first match wins
            "spec",                       // no colon: not a pair
            "sp\tec:\tE5 ",               // tabs are removed everywhere, not only at the ends
    };

    @Test
    void oneValuePerLineForTheKeyAndNullWhereItIsMissing() {
        // One entry per line, null where the key is absent; name appears only on the first line.
        assertEquals(Arrays.asList("A1:B2", null, "C3", null, "E5"), KeyValueParser.valuesFor(LINES, "spec"));
        assertEquals(Arrays.asList("P-101", null, null, null, null), KeyValueParser.valuesFor(LINES, "name"));
    }

    @Test
    void theArrayFormKeepsTheLineOrder() {
        // The tab in front of size is removed, so the second line matches.
        assertArrayEquals(new String[] { null, "4", null, null, null }, KeyValueParser.valuesArrayFor(LINES, "size"));
        // Empty input gives an empty array, not null.
        assertArrayEquals(new String[0], KeyValueParser.valuesArrayFor(new String[0], "size"));
    }
}
