/*
 * Checks ParamParser on lines of comma-separated "key: value" pairs. parseRecords turns each line
 * into a PropertyStore. valuesArray gives one value per line for a key, or null where it is
 * missing. valuesFor lists only the values found. Keys and values are trimmed. valuesArray keeps
 * extra colons in a value, while parseRecords drops such a pair.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParamParserTest {

    @Test
    void recordsOfAListFileAreReadBack(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("pipes.txt");
        // After the comma, one line has a tab and the other a space; both are trimmed away.
        Files.writeString(file, "name: P-101,\tsize: 50\nname: P-102, size: 80, note: spare\n");

        // readAllLines strips the line terminators, so the parser gets one plain string per line.
        List<PropertyStore> records = ParamParser.parseRecords(Files.readAllLines(file).toArray(new String[0]));

        assertEquals(2, records.size());
        assertEquals("P-101", records.get(0).get("name"));
        assertEquals("50", records.get(0).get("size"));
        assertEquals("spare", records.get(1).get("note"));
        // Each line is its own record; a key from one line does not carry over to another.
        assertFalse(records.get(0).containsKey("note"));
    }

    @Test
    void aValueKeepsItsColonsAndALineWithoutTheKeyGivesNull() {
        String[] lines = {"time: 12:30:05, id: 7", "id: 8", "", "time : 09:00 , id: 9"};

        // The value runs from the key's first colon to the next comma, so "12:30:05" stays whole;
        // the line without "time" and the empty line give null, and " : 09:00 " is trimmed to
        // "09:00".
        assertArrayEquals(new String[] {"12:30:05", null, null, "09:00"}, ParamParser.valuesArray(lines, "time"));
        // valuesFor skips nothing here, since every line has "id"; the spacing around key and
        // colon varies.
        assertEquals(List.of("7", "8", "9"), ParamParser.valuesFor(new String[] {"id: 7", "id:8", " id : 9 "}, "id"));
    }

    @Test
    void partsWithoutExactlyOneColonMakeNoRecord() {
        // A null array gives null, not an empty list.
        assertNull(ParamParser.parseRecords(null));
        List<PropertyStore> records = ParamParser.parseRecords(new String[] {"no pairs here", "at: 10:15, ok: yes"});
        // The line without a colon makes no record, so only the second line counts; in it "at" has
        // two colons and is dropped, while "ok" is kept.
        assertEquals(1, records.size());
        assertFalse(records.get(0).containsKey("at"));
        assertEquals("yes", records.get(0).get("ok"));
    }
}
