package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class ConfigWriterTest {

    /** A line is the values joined by ';', empty ones kept in place, closed by a newline. */
    @Test
    void valuesAreWrittenAsOneSemicolonSeparatedLine() throws Exception {
        // An empty value still takes its field, giving two semicolons in a row.
        assertEquals("a;;c\n", ConfigWriter.joinLines(Arrays.asList("a", "", "c")));

        StringWriter out = new StringWriter();
        try (BufferedWriter writer = new BufferedWriter(out)) {
            // With two empty maps, the output is a single newline.
            ConfigWriter.writeTo(writer, new HashMap<>(), new HashMap<>());
        }
        assertEquals("\n", out.toString());
    }
}
