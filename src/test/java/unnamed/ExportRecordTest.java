/*
 * Writes two ExportRecords to a DataOutputStream and parses the bytes back as text. It checks that
 * each record becomes one newline-terminated line of five semicolon-closed fields taken from the
 * record and its LabeledItem.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ExportRecordTest {

    /**
     * The label and hint become the code and name of the source in the exported line; the
     * description text must not appear anywhere in the output.
     */
    private static LabeledItem source(String label, String hint) {
        return new LabeledItem() {
            @Override
            public String getLabel() {
                return label;
            }

            @Override
            public String getHint() {
                return hint;
            }

            @Override
            public String getDescription() {
                return "not exported";
            }
        };
    }

    @Test
    void recordsWrittenToTheExportStreamReadBackAsOneSeparatedLineEach() throws Exception {
        // Arguments in order: name, description, code and the labelled source. They land in the
        // export as name, hint, label, description, code.
        ExportRecord pump = new ExportRecord("P-101", "feed pump", "EQ-7", source("ST-04", "Station 4"));
        ExportRecord valve = new ExportRecord("V-2", "", "EQ-9", source("ST-05", "Station 5"));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // write reports success with true for each record.
        assertTrue(pump.write(out));
        assertTrue(valve.write(out));
        out.flush();

        // ISO-8859-1 maps each byte to one char, so the decoded text matches the written bytes
        // exactly.
        String text = bytes.toString(StandardCharsets.ISO_8859_1);
        assertTrue(text.endsWith("\n"));
        // split drops the trailing empty string after the final newline, so exactly two lines
        // means two newline-terminated records.
        String[] lines = text.split("\n");
        assertEquals(2, lines.length);
        // name; source name (hint); source code (label); description; code; -- each field closed by ';'
        assertArrayEquals(new String[] {"P-101", "Station 4", "ST-04", "feed pump", "EQ-7"}, lines[0].split(";"));
        // The empty description shows as two adjacent semicolons, and the code is also followed by
        // a closing ';'.
        assertEquals("V-2;Station 5;ST-05;;EQ-9;", lines[1]);
    }
}
